package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

/**
 * Album edit payload with title/description. Both fields are
 * nullable and default to null, so unset fields can be left out
 * when serialized.
 */
@Serializable
data class AlbumEditIn(
    val title: String? = null,
    val description: String? = null,
)
