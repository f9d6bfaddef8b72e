/*
 * Serializable holder for one stage string, encoded by kotlinx.serialization.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PlayIn(val stage: String)
