package com.gardelix.app.ui.messages

import com.gardelix.app.data.api.ChatMessageOut

/** Stops sharing the live location of the given message. */
class StopLiveCall(private val model: ChatViewModel, private val m: ChatMessageOut) {
    /**
     * The braces discard stopLocation's result, so invoke returns Unit.
     */
    suspend operator fun invoke() { model.api.stopLocation(m.id) }
}
