/*
 * Serializable pair of latitude and longitude, with no optional fields.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class LocationUpdateIn(val latitude: Double, val longitude: Double)
