package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One page of chat messages. `hasMore` tells whether further pages are
 *  available; `reactions` and `pinned` default to empty when absent. */
@Serializable
data class MessagePage(
    val items: List<ChatMessageOut>,
    @SerialName("has_more") val hasMore: Boolean,
    val reactions: List<String> = emptyList(),
    val pinned: List<ChatMessageOut> = emptyList(),
)
