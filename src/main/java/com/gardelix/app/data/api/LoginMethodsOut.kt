/*
 * Decoded JSON record of login options, with snake_case keys mapped onto camelCase properties.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every key is required when decoding, since no field has a default.
 */
@Serializable
data class LoginMethodsOut(
    val email: String,
    @SerialName("email_verified") val emailVerified: Boolean,
    @SerialName("has_password") val hasPassword: Boolean,
    val telegram: Boolean,
    val social: List<SocialOut>,
    @SerialName("can_unlink") val canUnlink: Boolean,
)
