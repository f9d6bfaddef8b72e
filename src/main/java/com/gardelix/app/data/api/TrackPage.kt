/*
 * Decodes one page of TrackOut items, its page number and the has_next flag.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class TrackPage(
    val items: List<TrackOut>, val page: Int,
    @SerialName("has_next") val hasNext: Boolean,
)
