/*
 * Flips a message's pin state: it calls unpin when the m snapshot given to the constructor says
 * pinned, and pin otherwise. Only when no socket exists does it fetch one message to refresh the
 * pinned ids. An ApiException from pin or unpin is sent to _errors instead of being thrown.
 */
package com.gardelix.app.ui.messages

import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.ChatMessageOut
import com.gardelix.app.data.api.apiCall

/** Pins or unpins the message. Without a live socket, the latest messages are
 *  re-read only to refresh the pinned list. */
class TogglePinCall(private val m: ChatMessageOut, private val model: ChatViewModel) {
    suspend operator fun invoke() {
        try {
            if (m.pinned) apiCall { model.api.unpin(m.id) } else apiCall { model.api.pin(m.id) }
            if (model.socket == null) {
                // A failed refresh is swallowed here, so only pin or unpin failures are emitted;
                // limit 1 suffices since only pinned is read.
                runCatching { apiCall { model.api.messages(model.dialogId, limit = 1) } }
                    .onSuccess { p -> model.applyPins(p.pinned.map { it.id }) }
            }
        } catch (e: ApiException) {
            model._errors.tryEmit(e.message)
        }
    }
}
