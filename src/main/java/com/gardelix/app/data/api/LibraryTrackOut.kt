/*
 * Holds a library track decoded from JSON by kotlinx.serialization, where SerialName maps
 * snake_case keys and defaults fill absent fields. asTrack copies the fields shared with TrackOut
 * into a new TrackOut.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, title and author have no defaults, so JSON that lacks any of them fails to decode.
 * note, inAlbums, hasWav and stemsCount are dropped by asTrack.
 */
@Serializable
data class LibraryTrackOut(
    val id: Int,
    val title: String,
    val author: AuthorOut,
    val cover: String? = null,
    @SerialName("audio_url") val audioUrl: String? = null,
    val duration: Double = 0.0,
    val plays: Int = 0,
    val likes: Int = 0,
    val comments: Int = 0,
    val reposts: Int = 0,
    @SerialName("is_liked") val isLiked: Boolean = false,
    @SerialName("is_reposted") val isReposted: Boolean = false,
    @SerialName("is_published") val isPublished: Boolean = false,
    @SerialName("created_at") val createdAt: String = "",
    val note: String = "",
    @SerialName("in_albums") val inAlbums: Boolean = false,
    @SerialName("has_wav") val hasWav: Boolean = false,
    @SerialName("stems_count") val stemsCount: Int = 0,
) {
    /** Same fields as a public track → reuse TrackOut. */
    fun asTrack() = TrackOut(
        id = id, title = title, author = author, cover = cover, audioUrl = audioUrl,
        duration = duration, plays = plays, likes = likes, comments = comments,
        reposts = reposts, isLiked = isLiked, isReposted = isReposted,
        isPublished = isPublished, createdAt = createdAt,
    )
}
