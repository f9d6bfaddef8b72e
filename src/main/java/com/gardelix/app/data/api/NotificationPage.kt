package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field lacks a default, so a response missing any key fails decoding.
 */
@Serializable
data class NotificationPage(
    val items: List<NotificationOut>,
    val page: Int,
    @SerialName("has_next") val hasNext: Boolean,
    val unread: Int,
)
