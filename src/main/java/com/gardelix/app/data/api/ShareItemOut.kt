/*
 * Serializable description of a shared item, with defaults filling any fields the JSON omits.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing cover stays null, while isPublished defaults to true.
 */
@Serializable
data class ShareItemOut(
    val id: Int,
    val kind: String,
    val title: String,
    val artist: String = "",
    val cover: String? = null,
    val duration: Double = 0.0,
    @SerialName("tracks_count") val tracksCount: Int = 0,
    @SerialName("is_published") val isPublished: Boolean = true,
)
