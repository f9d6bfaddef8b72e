/*
 * Decodes a lyrics task's status, with lyrics and error defaulting to null when absent.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class LyricsTaskOut(
    val status: String,
    val lyrics: String? = null,
    val error: String? = null,
)
