/*
 * Acts as a Compose effect cleanup that cancels whatever voice recorder the shared state holds
 * when disposed.
 */
package com.gardelix.app.ui.messages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

// ── Запись голосового ────────────────────────────────────────────────────────

internal class RecordingDisposer(private val recording: MutableState<VoiceRecorder?>) : DisposableEffectResult {
    /**
     * When the state holds null, nothing is cancelled.
     */
    override fun dispose() { recording.value?.cancel() }
}
