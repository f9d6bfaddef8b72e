package com.gardelix.app.ui.messages

import com.gardelix.app.data.api.ChatMessageOut
import com.gardelix.app.data.api.DeleteMessagesIn
import com.gardelix.app.data.api.DeletedOut

/** Удаляет одно сообщение; [forAll] — удалить у обоих участников. */
internal suspend fun ChatViewModel.deleteMessage(m: ChatMessageOut, forAll: Boolean): DeletedOut =
    api.deleteMessages(dialogId, DeleteMessagesIn(listOf(m.id), forAll))
