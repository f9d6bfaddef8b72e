package com.gardelix.app.ui.messages

import com.gardelix.app.data.api.ChatMessageOut
import com.gardelix.app.data.api.MessageIn
import com.gardelix.app.data.api.ShareItemOut

/** Отправляет текстовое сообщение; при выбранном элементе шара прикрепляет его. */
internal suspend fun ChatViewModel.sendMessage(p: PendingMessage, share: ShareItemOut?): ChatMessageOut =
    api.sendMessage(dialogId, MessageIn(p.text,
        if (share != null && share.kind == "track") share.id else null,
        if (share != null && share.kind == "album") share.id else null,
        if (share != null && share.kind == "playlist") share.id else null))
