package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ── Artistas ──────────────────────────────────────────────────────────────────

@Serializable
data class ArtistPage(
    val items: List<ArtistOut>,
    val page: Int,
    @SerialName("has_next") val hasNext: Boolean,
)
