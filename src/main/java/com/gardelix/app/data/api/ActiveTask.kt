/*
 * Decodes one task from JSON; missing optional keys default to zero or empty, and the time_left
 * key fills timeLeft.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ActiveTask(
    val id: String,
    val title: String,
    val progress: Int = 0,
    @SerialName("time_left") val timeLeft: String = "",
    val status: String = "",
    val type: String = "",
)
