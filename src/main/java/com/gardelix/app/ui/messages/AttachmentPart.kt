package com.gardelix.app.ui.messages

import com.gardelix.app.data.filePart

import okhttp3.MultipartBody

/** Формирует multipart-часть вложения из файла сообщения. */
internal fun ChatViewModel.attachmentPart(p: PendingMessage): MultipartBody.Part =
    filePart(context, p.kind!!, p.file!!)
