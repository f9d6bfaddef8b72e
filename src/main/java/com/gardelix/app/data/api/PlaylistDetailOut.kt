/*
 * Holds a playlist with its owner and full track list, decoded by kotlinx.serialization from
 * snake_case JSON keys.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only cover may be absent from the input and then becomes null; every other field must be present
 * to decode.
 */
@Serializable
data class PlaylistDetailOut(
    val id: Int,
    val title: String,
    @SerialName("tracks_count") val tracksCount: Int,
    @SerialName("is_default") val isDefault: Boolean,
    val cover: String? = null,
    val owner: AuthorOut,
    @SerialName("is_owner") val isOwner: Boolean,
    val duration: Double,
    val tracks: List<TrackOut>,
)
