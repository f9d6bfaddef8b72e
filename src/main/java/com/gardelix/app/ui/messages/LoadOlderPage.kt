package com.gardelix.app.ui.messages

import com.gardelix.app.data.api.ChatMessageOut
import com.gardelix.app.data.api.MessagePage

/** Fetches the page of messages older than [oldest]. */
suspend fun loadOlderPage(model: ChatViewModel, oldest: ChatMessageOut): MessagePage =
    model.api.messages(model.dialogId, beforeId = oldest.id)
