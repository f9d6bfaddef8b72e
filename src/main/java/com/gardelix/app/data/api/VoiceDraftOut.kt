/*
 * Serializable description of a voice draft, mapping snake_case JSON keys such as has_draft and
 * task_id onto camelCase properties.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON lacking any key still decodes; taskId stays null when
 * absent.
 */
@Serializable
data class VoiceDraftOut(
    @SerialName("has_draft") val hasDraft: Boolean = false,
    @SerialName("task_id") val taskId: Int? = null,
    val name: String = "",
    val status: String = "",
    @SerialName("source_audio_url") val sourceAudioUrl: String = "",
    @SerialName("validate_phrase") val validatePhrase: String = "",
)
