package com.gardelix.app.ui.messages

import com.gardelix.app.data.api.DialogOut

/** Fetches the dialog list. */
suspend fun loadPeerDialogs(model: ChatViewModel): List<DialogOut> =
    model.api.dialogs()
