/*
 * Holds one chat message as decoded from JSON, mapping snake_case keys to camelCase properties and
 * leaving every attachment optional.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent from the JSON and take their default, such as false or an
 * empty reaction list. A missing id, sender_id, text, created_at, is_outgoing or is_read makes
 * decoding fail.
 */
@Serializable
data class ChatMessageOut(
    val id: Int,
    @SerialName("sender_id") val senderId: Int,
    val text: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("is_outgoing") val isOutgoing: Boolean,
    @SerialName("is_read") val isRead: Boolean,
    val image: String? = null,
    val audio: ChatAudioOut? = null,
    val track: ChatTrackOut? = null,
    @SerialName("track_deleted") val trackDeleted: Boolean = false,
    val voice: ChatVoiceOut? = null,
    val location: ChatLocationOut? = null,
    // Album/playlist share bubble, null otherwise
    val album: ChatCollectionOut? = null,
    val playlist: ChatCollectionOut? = null,
    val edited: Boolean = false,
    val pinned: Boolean = false,
    val reactions: List<ReactionOut> = emptyList(),
)
