/*
 * Collects a stream of UI interactions and, on any press, writes false to the caller-owned
 * emojiOpen state, which Compose readers of that state observe; other interactions change nothing.
 */
package com.gardelix.app.ui.messages

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

// Нажатие закрывает панель смайлов.
internal class CloseEmojiPanelOnPress(private val emojiOpen: MutableState<Boolean>) : FlowCollector<Interaction> {
    /**
     * Runs once per collected interaction; it never sets the flag back to true.
     */
    override suspend fun emit(value: Interaction) {
        // Only a Press clears the flag; releases and cancels leave it, and repeat presses are
        // harmless.
        if (value is PressInteraction.Press) emojiOpen.value = false
    }
}
