/*
 * Decodes a chat-attached collection from JSON; if the JSON omits artist, cover or tracks_count,
 * they become empty, null or zero.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatCollectionOut(
    val id: Int,
    val kind: String,
    val title: String,
    val artist: String = "",
    val cover: String? = null,
    @SerialName("tracks_count") val tracksCount: Int = 0,
)
