/*
 * Holds a user account's profile details and point totals as read from JSON by
 * kotlinx.serialization, with snake_case keys mapped through SerialName.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only avatar has a default, so decoding fails when any other key is missing, while a missing
 * avatar becomes null.
 */
@Serializable
data class MeOut(
    val id: Int,
    val email: String,
    @SerialName("email_verified") val emailVerified: Boolean,
    val name: String,
    val slug: String,
    val avatar: String? = null,
    @SerialName("profile_url") val profileUrl: String,
    val balance: Int,
    @SerialName("bonus_points") val bonusPoints: Int,
    @SerialName("is_verified") val isVerified: Boolean,
)
