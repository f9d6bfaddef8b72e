package com.gardelix.app.ui.messages

import com.gardelix.app.data.api.ChatMessageOut

/**
 * Bundle of every per-bubble callback, passed as a single value
 * between composables instead of repeating each lambda parameter at
 * every level of the bubble tree.
 */
internal class BubbleActions(
    val onReact: (ChatMessageOut, String) -> Unit,
    val onImage: (String) -> Unit,
    val onPlayTrack: (ChatMessageOut) -> Unit,
    val onPlayAudio: (ChatMessageOut) -> Unit,
    val onLink: (String) -> Unit,
    val onEdit: (ChatMessageOut) -> Unit,
    val onPin: (ChatMessageOut) -> Unit,
    val onDelete: (ChatMessageOut) -> Unit,
    /** Open the map for a message. */
    val onOpenMap: (ChatMessageOut) -> Unit,
    val onStopLive: (ChatMessageOut) -> Unit,
    val onPlayVoice: (ChatMessageOut) -> Unit,
)
