/*
 * Wraps decoded TaskHistoryItem entries with a has_next flag; absent keys give an empty list and
 * false.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TaskHistoryOut(
    val items: List<TaskHistoryItem> = emptyList(),
    @SerialName("has_next") val hasNext: Boolean = false,
)
