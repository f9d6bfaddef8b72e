/*
 * Decodes one task history entry from JSON, mapping snake_case keys to properties.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; other absent keys fall back to empty strings, or null for errorMessage.
 */
@Serializable
data class TaskHistoryItem(
    val id: Int,
    val title: String = "",
    val status: String = "",
    @SerialName("status_display") val statusDisplay: String = "",
    @SerialName("mode_display") val modeDisplay: String = "",
    @SerialName("error_message") val errorMessage: String? = null,
    @SerialName("created_at") val createdAt: String = "",
)
