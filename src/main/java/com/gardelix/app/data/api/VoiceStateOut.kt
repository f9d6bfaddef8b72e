package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Состояние голоса: является ли голосом и опубликован ли. */
@Serializable
data class VoiceStateOut(
    @SerialName("is_voice") val isVoice: Boolean,
    @SerialName("is_published") val isPublished: Boolean,
)
