/*
 * The offline downloads screen: a switch bound to app.settings.offline, a summary line from
 * app.offline.info, buttons to refresh the wave or clear files, and the two downloaded lists. All
 * data arrives as flows collected with the lifecycle. The screen only sends requests through
 * setOffline, requestSync and clear, and redraws when the store's flows change. confirmClear puts
 * clearing behind a confirmation dialog, so one tap cannot delete the files.
 */
package com.gardelix.app.ui.offline

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.components.TrackRow
import com.gardelix.app.ui.components.plural
import com.gardelix.app.ui.shell.ScreenTopBar
import com.gardelix.app.ui.theme.Sb
import kotlinx.coroutines.launch

/**
 * Скачанное: «Моя волна» и «Любимое», доступные без сети. Списки уже содержат только скачанные
 * треки, а плеер берёт их звук из локальных файлов.
 */
@Composable
fun OfflineScreen() {
    val app = LocalApp.current
    val scope = rememberCoroutineScope()
    val on by app.settings.offline.collectAsStateWithLifecycle()
    val info by app.offline.info.collectAsStateWithLifecycle()
    val wave by app.offline.wave.collectAsStateWithLifecycle()
    val liked by app.offline.liked.collectAsStateWithLifecycle()
    // This is plain remember state, so an open dialog closes after a configuration change.
    var confirmClear by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize()) {
        ScreenTopBar("Скачанное")
        LazyColumn(Modifier.fillMaxSize()) {
            item {
                Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Скачивать для офлайна", Modifier.weight(1f), color = Sb.colors.text)
                        // The store reacts to the toggle by itself: on downloads, off stops.
                        Switch(on, { v -> scope.launch { app.settings.setOffline(v) } })
                    }
                    // The line joins the count, its plural word and formatSize of the bytes. The
                    // trailing if-expression adds « · загрузка…» only while a sync is busy.
                    Text(
                        "${info.count} ${plural(info.count, "трек", "трека", "треков")} · ${formatSize(info.bytes)}" +
                            if (info.busy) " · загрузка…" else "",
                        color = Sb.colors.textMuted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Row {
                        // The button works only while offline is on and no sync is running. The
                        // leading 0 is passed on as it is.
                        TextButton(
                            onClick = { app.offline.requestSync(0, freshWave = true) },
                            enabled = on && !info.busy,
                        ) { Text("Обновить волну") }
                        // Clear needs at least one stored track, and tapping it only opens the
                        // confirmation.
                        TextButton(onClick = { confirmClear = true }, enabled = info.count > 0) { Text("Очистить") }
                    }
                }
            }
            // The wave comes first, then liked. Each section adds nothing when its list is empty.
            section("Моя волна", wave)
            section("Любимое", liked)
        }
    }
    if (confirmClear) {
        // Dismissing and both buttons reset confirmClear. Only the confirm button calls clear,
        // after hiding the dialog.
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            confirmButton = {
                TextButton({ confirmClear = false; app.offline.clear() }) { Text("Очистить") }
            },
            dismissButton = { TextButton({ confirmClear = false }) { Text("Отмена") } },
            title = { Text("Удалить скачанное?") },
            text = { Text("Файлы удалятся с устройства. Пока загрузка включена, они скачаются снова.") },
            containerColor = Sb.colors.card,
        )
    }
}

/** A titled list; the queue of each row is its own list. Nothing is shown for an empty list. */
private fun LazyListScope.section(title: String, tracks: List<TrackOut>) {
    if (tracks.isEmpty()) return
    // The title also serves as the header's key, so the two section titles must differ.
    item(key = title) {
        Text(
            "$title · ${tracks.size}",
            modifier = Modifier.padding(start = 20.dp, top = 16.dp, bottom = 4.dp),
            style = MaterialTheme.typography.titleMedium,
        )
    }
    // A track can be in both lists, so keys carry the section.
    items(tracks, key = { "$title-${it.id}" }) { t -> TrackRow(t, tracks) }
}

/** 1536 → "1,5 КБ"; sizes from a megabyte up show in МБ. */
private fun formatSize(bytes: Long): String = when {
    // 3145728 bytes is 3.0 МБ and prints as "3,0 МБ". format uses the default locale, which may
    // already give a comma, and the replace turns a dot into one.
    bytes >= 1024 * 1024 -> "%.1f МБ".format(bytes / (1024.0 * 1024.0)).replace('.', ',')
    bytes >= 1024 -> "%.1f КБ".format(bytes / 1024.0).replace('.', ',')
    else -> "$bytes Б"
}
