/*
 * Serializable request body holding an email plus optional password and confirmation strings.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

/**
 * Password and confirm fall back to empty strings when missing during decoding.
 */
@Serializable
data class AddEmailIn(
    val email: String,
    val password: String = "",
    val confirm: String = ""
)
