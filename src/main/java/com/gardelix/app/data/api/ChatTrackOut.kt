/*
 * Holds one track record decoded by kotlinx.serialization, with snake_case JSON keys mapped
 * through SerialName.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, title and artist are required; any absent field takes its default.
 */
@Serializable
data class ChatTrackOut(
    val id: Int,
    val title: String,
    val artist: String,
    @SerialName("author_slug") val authorSlug: String = "",
    val cover: String? = null,
    @SerialName("audio_url") val audioUrl: String? = null,
    val duration: Double = 0.0,
    @SerialName("is_published") val isPublished: Boolean = false,
)
