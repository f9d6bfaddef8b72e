/*
 * Decodes one voice record from JSON, mapping snake_case keys to camelCase properties and
 * defaulting every field except id and title when the key is absent.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VoiceOut(
    val id: Int,
    val title: String,
    val cover: String? = null,
    @SerialName("audio_url") val audioUrl: String? = null,
    val duration: Double = 0.0,
    val note: String = "",
    @SerialName("persona_id") val personaId: String = "",
    @SerialName("is_suno_voice") val isSunoVoice: Boolean = false,
)
