/*
 * Holds a genre decoded from JSON by kotlinx.serialization.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * trackCount defaults to null when the payload has no track_count key.
 */
@Serializable
data class GenreOut(
    val name: String,
    val slug: String,
    @SerialName("track_count") val trackCount: Int? = null,
)
