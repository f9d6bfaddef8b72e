/*
 * Wraps a task list for decoding; a missing tasks key yields an empty list.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ActiveTasksOut(
    val tasks: List<ActiveTask> = emptyList(),
)
