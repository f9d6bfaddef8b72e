package com.gardelix.app.ui.messages

import com.gardelix.app.data.api.ChatMessageOut
import com.gardelix.app.data.api.ReactionIn
import com.gardelix.app.data.api.ReactionOut

/** Sends a reaction to a message and returns the message's resulting reaction list. */
class ReactCall(private val model: ChatViewModel, private val m: ChatMessageOut, private val emoji: String) {
    /**
     * Only m.id is sent; the returned list comes from the server's reply rather than from m.
     */
    suspend operator fun invoke(): List<ReactionOut> = model.api.react(m.id, ReactionIn(emoji))
}
