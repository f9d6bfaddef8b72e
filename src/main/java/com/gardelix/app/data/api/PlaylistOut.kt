package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ---- Playlists ----

@Serializable
data class PlaylistOut(
    val id: Int,
    val title: String,
    @SerialName("tracks_count") val tracksCount: Int,
    @SerialName("is_default") val isDefault: Boolean,
    val cover: String? = null,
    @SerialName("contains_track") val containsTrack: Boolean? = null,
)
