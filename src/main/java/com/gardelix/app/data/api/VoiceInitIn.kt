/*
 * Serializable voice data; skill is written and read under the JSON key singer_skill_level.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only name must be given; skill defaults to beginner, the rest to empty strings.
 */
@Serializable
data class VoiceInitIn(
    val name: String,
    val style: String = "",
    @SerialName("singer_skill_level") val skill: String = "beginner",
    val description: String = "",
)
