/*
 * Serializable holder for three strings, where only current has a default (empty).
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PasswordIn(
    val current: String = "",
    val password: String,
    val confirm: String,
)
