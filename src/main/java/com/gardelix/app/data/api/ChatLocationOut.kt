/*
 * Decodes a shared chat location from JSON; live defaults to false, and live_until and updated_at
 * stay as unparsed strings or null.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatLocationOut(
    val latitude: Double,
    val longitude: Double,
    @SerialName("live_until") val liveUntil: String? = null,
    val live: Boolean = false,
    @SerialName("updated_at") val updatedAt: String? = null,
)
