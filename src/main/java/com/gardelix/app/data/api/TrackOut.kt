package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A public track in lists, feeds and pages; the detail and library models reduce to it through
 * asTrack(). Absent keys take their defaults.
 */
@Serializable
data class TrackOut(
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
    @SerialName("is_published") val isPublished: Boolean = true,
    @SerialName("created_at") val createdAt: String = "",
)
