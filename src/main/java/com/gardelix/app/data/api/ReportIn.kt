/*
 * Serializable report payload naming a target by type and id.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only text is optional; when absent from decoded JSON it becomes an empty string.
 */
@Serializable
data class ReportIn(
    @SerialName("target_type") val targetType: String,
    @SerialName("target_id") val targetId: Int,
    val reason: String,
    val text: String = "",
)
