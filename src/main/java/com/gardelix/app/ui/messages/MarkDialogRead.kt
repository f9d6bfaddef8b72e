package com.gardelix.app.ui.messages

/** Marks the whole dialog as read. */
suspend fun markDialogRead(model: ChatViewModel) {
    // This only updates the server; no local message state changes here.
    model.api.readDialog(model.dialogId)
}
