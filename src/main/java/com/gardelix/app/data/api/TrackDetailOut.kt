/*
 * Models the detailed track payload decoded from JSON, mapping snake_case keys to Kotlin
 * properties through SerialName. It carries everything the list model holds, plus lyrics, genres,
 * album, permissions and follow state. asTrack narrows it back to that list model.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, title and author have no default, so JSON must supply those three, while every other
 * absent key falls back to the value given below, for example duration becomes 0.0 and isPublished
 * becomes true.
 */
@Serializable
data class TrackDetailOut(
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
    val genres: List<GenreOut> = emptyList(),
    val lyrics: String = "",
    @SerialName("has_karaoke") val hasKaraoke: Boolean = false,
    @SerialName("is_disliked") val isDisliked: Boolean = false,
    @SerialName("is_own") val isOwn: Boolean = false,
    @SerialName("can_download") val canDownload: Boolean = false,
    @SerialName("share_url") val shareUrl: String = "",
    val album: AlbumBriefOut? = null,
    @SerialName("author_followers") val authorFollowers: Int = 0,
    @SerialName("is_following") val isFollowing: Boolean = false,
) {
    /**
     * Copies the fourteen fields shared with TrackOut by name; detail-only data such as genres,
     * lyrics, album, share URL and following state is dropped, so callers needing those must keep
     * the TrackDetailOut itself.
     */
    fun asTrack(): TrackOut =
        TrackOut(
            id = id,
            title = title,
            author = author,
            cover = cover,
            audioUrl = audioUrl,
            duration = duration,
            plays = plays,
            likes = likes,
            comments = comments,
            reposts = reposts,
            isLiked = isLiked,
            isReposted = isReposted,
            isPublished = isPublished,
            createdAt = createdAt,
        )
}
