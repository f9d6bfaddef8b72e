/*
 * Serializable holder of name, email, password, confirmation and device strings.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegisterIn(
    val name: String,
    val email: String,
    val password: String,
    @SerialName("confirm_password") val confirmPassword: String,
    val device: String = "",
)
