/*
 * Holds profile settings as a serializable value whose fields are all optional.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so missing keys decode as null; SerialName gives three
 * properties snake_case keys.
 */
@Serializable
data class ProfileSettingsIn(
    @SerialName("display_name") val displayName: String? = null,
    val slug: String? = null,
    val bio: String? = null,
    val website: String? = null,
    @SerialName("allow_download") val allowDownload: Boolean? = null,
    @SerialName("allow_social_posts") val allowSocialPosts: Boolean? = null
)
