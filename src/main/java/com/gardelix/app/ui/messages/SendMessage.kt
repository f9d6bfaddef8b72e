package com.gardelix.app.ui.messages

import com.gardelix.app.data.api.ChatMessageOut
import com.gardelix.app.data.api.MessageIn
import com.gardelix.app.data.api.ShareItemOut

/** Отправляет текстовое сообщение; при выбранном элементе шара прикрепляет его. */
internal suspend fun ChatViewModel.sendMessage(p: PendingMessage, sh: ShareItemOut?): ChatMessageOut =
    api.sendMessage(dialogId, MessageIn(p.text,
        if (sh != null && sh.kind == "track") sh.id else null,
        if (sh != null && sh.kind == "album") sh.id else null,
        if (sh != null && sh.kind == "playlist") sh.id else null))
