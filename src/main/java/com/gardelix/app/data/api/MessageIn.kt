package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Outgoing chat message: optional text plus an optional track, album or
 *  playlist attachment. */
@Serializable
data class MessageIn(
    val text: String = "",
    @SerialName("track_id") val trackId: Int? = null,
    @SerialName("album_id") val albumId: Int? = null,
    @SerialName("playlist_id") val playlistId: Int? = null,
)
