package com.gardelix.app.ui.messages

import com.gardelix.app.data.api.MessagePage

/** Fetches the first (newest) page of dialog [id]. */
suspend fun openDialogPage(model: ChatViewModel, id: Int): MessagePage =
    model.api.messages(id)
