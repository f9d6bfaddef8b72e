package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One emoji on a message: how many reacted, who, and whether the signed-in user did. */
@Serializable
data class ReactionOut(
    val emoji: String,
    val count: Int,
    @SerialName("user_ids") val userIds: List<Int> = emptyList(),
    val mine: Boolean = false,
)
