/*
 * Serializable latitude and longitude payload, with an optional minutes count keyed as
 * live_minutes.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LocationIn(
    val latitude: Double,
    val longitude: Double,
    @SerialName("live_minutes") val liveMinutes: Int? = null,
)
