/*
 * Holds a started lyrics task's integer id, read from the serialized key task_id.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LyricsTaskStarted(@SerialName("task_id") val taskId: Int)
