package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Статус голоса с идентификатором и сообщением об ошибке. */
@Serializable
data class VoiceStatusOut(
    val status: String = "",
    @SerialName("voice_id") val voiceId: String? = null,
    @SerialName("error_message") val errorMessage: String? = null,
)
