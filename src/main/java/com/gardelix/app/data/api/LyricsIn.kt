/*
 * Serializable group of five text fields about lyrics.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

/**
 * Defaults make every key optional when decoding.
 */
@Serializable
data class LyricsIn(
    val purpose: String = "",
    val style: String = "",
    val mood: String = "",
    val vocal: String = "",
    val details: String = "",
)
