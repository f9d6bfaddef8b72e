/*
 * Serializable word with its text and start and end times, for karaoke.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class KaraokeWord(val text: String, val start: Double, val end: Double)
