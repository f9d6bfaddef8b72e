package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Modello dati delle impostazioni del profilo. */
@Serializable
data class ProfileSettingsOut(
    val email: String,
    @SerialName("display_name")    val displayName: String,
    val slug: String,
    val bio: String,
    val website: String,
    val avatar: String? = null,
    val cover: String? = null,
    @SerialName("cover_position_y") val coverPositionY: Int = 50,
    
    @SerialName("allow_download")    val allowDownload: Boolean,
    @SerialName("allow_social_posts") val allowSocialPosts: Boolean,
    @SerialName("is_verified")        val isVerified: Boolean,
    @SerialName("verification_pending") val verificationPending: Boolean
)
