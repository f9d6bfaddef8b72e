/*
 * Holds a url with duration and waveform values; only url is required.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ChatVoiceOut(
    val url: String,
    val duration: Double = 0.0,
    val waveform: List<Int> = emptyList(),
)
