/*
 * Draws one row of the voices list as a composable lambda object. The row shows the cover, the
 * title, a subtitle that depends on the voice kind, and action buttons. Every value is captured in
 * the constructor, so `invoke` takes no arguments. Each button launches a `model` call on `scope`,
 * and any non-null string that call returns is shown through `app.toast`.
 */
package com.gardelix.app.ui.library

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gardelix.app.data.api.VoiceOut
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.components.Cover
import com.gardelix.app.ui.components.formatDuration
import com.gardelix.app.ui.theme.Sb
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class VoiceRowContent(
    private val voice: VoiceOut,
    private val scope: CoroutineScope,
    private val model: LibraryViewModel,
    private val app: AppDeps,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Cover(voice.cover, Modifier.size(48.dp), 10.dp)
            Spacer(Modifier.width(12.dp))
            // `weight(1f)` gives the text column all the leftover width, which keeps the buttons
            // pinned to the row's end.
            Column(Modifier.weight(1f)) {
                Text(voice.title, maxLines = 1, style = MaterialTheme.typography.titleSmall)
                // Voices with the flag set get a fixed label; all others show the source track's
                // duration formatted by `formatDuration`.
                val s = if (voice.isSunoVoice) {
                    "Записан через Suno Voice"
                } else {
                    "Из трека · ${formatDuration(voice.duration)}"
                }
                Text(s, color = Sb.colors.textMuted, style = MaterialTheme.typography.bodySmall)
            }
            // Voices taken from a track can be turned back into a plain track
            if (!voice.isSunoVoice) {
                // The work runs in a coroutine on the captured scope, so the click handler returns
                // at once.
                TextButton(onClick = { scope.launch {
                    val s = model.unmakeVoice(voice)
                    // A null result means there is nothing to report; any other string becomes a
                    // toast.
                    if (s != null) app.toast(s)
                } }) {
                    Text("Убрать")
                }
            }
            // Delete is offered for every voice, whichever kind it is.
            IconButton(onClick = { scope.launch {
                val s = model.delete(voice.id)
                if (s != null) app.toast(s)
            } }) {
                Icon(Icons.Outlined.Delete, contentDescription = null)
            }
        }
    }
}
