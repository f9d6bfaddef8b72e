/*
 * Holds one deserialized page of album items and whether another page follows.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key has_next maps to hasNext.
 */
@Serializable
data class AlbumPage(
    val items: List<AlbumOut>,
    val page: Int,
    @SerialName("has_next") val hasNext: Boolean,
)
