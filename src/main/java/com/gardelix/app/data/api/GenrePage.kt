/*
 * Decodes one page of genres from JSON; has_next says whether another page follows.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GenrePage(
    val items: List<GenreOut>,
    val page: Int,
    @SerialName("has_next") val hasNext: Boolean,
)
