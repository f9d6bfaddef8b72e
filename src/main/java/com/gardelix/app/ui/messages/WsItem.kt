package com.gardelix.app.ui.messages

import com.gardelix.app.data.api.ChatAudioOut
import com.gardelix.app.data.api.ChatCollectionOut
import com.gardelix.app.data.api.ChatLocationOut
import com.gardelix.app.data.api.ChatTrackOut
import com.gardelix.app.data.api.ChatVoiceOut
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/* Элемент чата, пришедший по WS. */
@Serializable
internal data class WsItem(
    val id: Int,
    @SerialName("sender_id") val senderId: Int,
    val text: String = "",
    @SerialName("created_at") val createdAt: String = "",
    @SerialName("is_read") val isRead: Boolean = false,
    val image: String? = null,
    val audio: ChatAudioOut? = null,
    val track: ChatTrackOut? = null,
    @SerialName("track_deleted") val trackDeleted: Boolean = false,
    val voice: ChatVoiceOut? = null,
    val location: ChatLocationOut? = null,
    val album: ChatCollectionOut? = null,
    val playlist: ChatCollectionOut? = null,
    val edited: Boolean = false,
    val pinned: Boolean = false,
    val reactions: List<WsReaction> = emptyList(),
)

/* Реакция на сообщение из события WS: эмодзи, сколько раз и кто. */
@Serializable
internal data class WsReaction(
    val emoji: String,
    val count: Int,
    @SerialName("user_ids") val userIds: List<Int> = emptyList(),
)
