/*
 * Serializable body pairing a task id with vocal start and end seconds; language defaults to "ru".
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VoiceValidateIn(
    @SerialName("task_id") val taskId: Int,
    @SerialName("vocal_start_s") val start: Double,
    @SerialName("vocal_end_s") val end: Double,
    val language: String = "ru",
)
