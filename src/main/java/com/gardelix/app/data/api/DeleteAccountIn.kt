/*
 * Serializable request body pairing a password with a confirmation string.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class DeleteAccountIn(
    val password: String = "",
    val confirmation: String = "",
)
