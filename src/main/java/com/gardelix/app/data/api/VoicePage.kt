package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Страница списка голосов. */
@Serializable
data class VoicePage(
    val items: List<VoiceOut>,
    val page: Int,
    @SerialName("has_next") val hasNext: Boolean,
)
