/*
 * Request body that registers a push token; platform defaults to "android".
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PushDeviceIn(val token: String, val platform: String = "android")
