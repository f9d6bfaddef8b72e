package com.gardelix.app.ui.messages

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Открывает панель смайлов после короткой задержки.
internal class OpenEmojiPanelAfterDelay(private val emojiOpen: MutableState<Boolean>) {
    /**
     * If cancelled during the 80 ms delay, the flag never gets set.
     */
    suspend operator fun invoke() { delay(80); emojiOpen.value = true }
}
