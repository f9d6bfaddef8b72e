/*
 * Serializable email and password credentials, plus a device field that has a default.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class LoginIn(
    val email: String,
    val password: String,
    val device: String = "",
)
