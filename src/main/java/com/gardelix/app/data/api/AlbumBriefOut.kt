package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

/** The album a track belongs to, as shown on the track page. */
@Serializable
data class AlbumBriefOut(val id: Int, val title: String, val cover: String? = null)
