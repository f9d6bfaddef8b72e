/*
 * Serializable page of library tracks; the JSON key has_next maps to hasNext.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LibraryTrackPage(
    val items: List<LibraryTrackOut>,
    val page: Int,
    @SerialName("has_next") val hasNext: Boolean,
)
