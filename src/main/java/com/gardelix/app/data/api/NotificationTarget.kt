package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only type is required; absent id, slug or url keys decode as null.
 */
@Serializable
data class NotificationTarget(
    val type: String,
    @SerialName("track_id") val trackId: Int? = null,
    @SerialName("comment_id") val commentId: Int? = null,
    @SerialName("album_id") val albumId: Int? = null,
    @SerialName("dialog_id") val dialogId: Int? = null,
    @SerialName("user_slug") val userSlug: String? = null,
    val url: String? = null,
)
