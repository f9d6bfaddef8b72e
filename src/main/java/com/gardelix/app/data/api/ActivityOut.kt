package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// --- Activity ---
@Serializable
data class ActivityOut(
    val type: String,
    @SerialName("target_id") val targetId: Int,
    @SerialName("target_title") val targetTitle: String,
    @SerialName("target_cover") val targetCover: String? = null,
    @SerialName("target_author") val targetAuthor: AuthorOut,
    val user: AuthorOut? = null,
    val text: String? = null,
    @SerialName("created_at") val createdAt: String,
)
