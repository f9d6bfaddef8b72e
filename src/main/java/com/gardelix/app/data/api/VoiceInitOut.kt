/*
 * Decodes a JSON object's task_id field into the integer taskId.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VoiceInitOut(
    @SerialName("task_id") val taskId: Int,
)
