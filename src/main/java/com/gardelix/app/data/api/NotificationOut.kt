/*
 * Holds one notification decoded from JSON by kotlinx.serialization, reading the snake_case keys
 * is_read and created_at into isRead and createdAt.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys for preview, image, actor and count may be absent and take these defaults; a missing key
 * for any other field makes decoding fail.
 */
@Serializable
data class NotificationOut(
    val id: Int,
    val verb: String,
    val title: String,
    val preview: String = "",
    val image: String? = null,
    val actor: AuthorOut? = null,
    val count: Int = 1,
    @SerialName("is_read") val isRead: Boolean,
    @SerialName("created_at") val createdAt: String,
    val target: NotificationTarget,
)
