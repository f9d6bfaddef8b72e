/*
 * Holds an album record decoded by kotlinx.serialization, mapping snake_case keys through
 * SerialName and using defaults for absent fields.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, title and author have no default, so decoding input that lacks any of them fails.
 */
@Serializable
data class AlbumOut(
    val id: Int,
    val title: String,
    val description: String = "",
    val cover: String? = null,
    val author: AuthorOut,
    @SerialName("tracks_count") val tracksCount: Int = 0,
    val likes: Int = 0,
    @SerialName("is_published") val isPublished: Boolean = true,
    @SerialName("created_at") val createdAt: String = "",
    @SerialName("can_publish") val canPublish: Boolean = false,
)
