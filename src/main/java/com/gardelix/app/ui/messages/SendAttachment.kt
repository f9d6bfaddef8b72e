package com.gardelix.app.ui.messages

import com.gardelix.app.data.api.ChatMessageOut

import okhttp3.MultipartBody
import okhttp3.RequestBody

/** Отправляет сообщение с вложением и текстовыми полями. */
internal suspend fun ChatViewModel.sendAttachment(
    fields: Map<String, RequestBody>, part: MultipartBody.Part
): ChatMessageOut = api.sendAttachment(dialogId, fields, part)
