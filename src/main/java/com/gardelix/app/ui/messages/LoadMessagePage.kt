package com.gardelix.app.ui.messages

import com.gardelix.app.data.api.MessagePage

/** Запрашивает страницу сообщений через [com.gardelix.app.data.api.GardelixApi.messages]. */
internal suspend fun ChatViewModel.loadMessagePage(): MessagePage =
    api.messages(dialogId, limit = 1)
