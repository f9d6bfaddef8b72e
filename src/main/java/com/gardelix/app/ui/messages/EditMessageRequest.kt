package com.gardelix.app.ui.messages

import com.gardelix.app.data.api.ChatMessageOut
import com.gardelix.app.data.api.EditIn

/** Edits message [m] to the trimmed [newText]; returns the server's updated copy. */
suspend fun editMessageRequest(model: ChatViewModel, m: ChatMessageOut, newText: String): ChatMessageOut =
    model.api.editMessage(m.id, EditIn(newText.trim()))
