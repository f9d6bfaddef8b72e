/*
 * Holds one album's detail payload decoded by kotlinx.serialization, with SerialName mapping
 * snake_case JSON keys to these properties.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, title and author must be present; any other absent key takes its default, so a missing
 * tracks list decodes as empty.
 */
@Serializable
data class AlbumDetailOut(
    val id: Int,
    val title: String,
    val description: String = "",
    val cover: String? = null,
    val author: AuthorOut,
    @SerialName("tracks_count") val tracksCount: Int = 0,
    val likes: Int = 0,
    @SerialName("is_published") val isPublished: Boolean = true,
    @SerialName("created_at") val createdAt: String = "",
    @SerialName("is_liked") val isLiked: Boolean = false,
    @SerialName("is_owner") val isOwner: Boolean = false,
    val duration: Double = 0.0,
    val tracks: List<TrackOut> = emptyList(),
    val similar: List<AlbumOut> = emptyList()
)
