/*
 * Renders the app-wide modal dialogs from the dialog state exposed by LocalApp, showing an
 * add-to-playlist dialog, a report dialog, or nothing. Both dialogs share one hilt-provided
 * AppDialogsViewModel. Each starts its own data load from a LaunchedEffect and then draws from the
 * view model's flows. Each submits inside a coroutine scope tied to its own composition. Every
 * close path goes through app::closeDialog, which clears the dialog state, so the next
 * recomposition removes the dialog.
 */
package com.gardelix.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.QueueMusic
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.ui.AppDialog
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent
import kotlinx.coroutines.launch

@Composable
fun AppDialogs(vm: AppDialogsViewModel = hiltViewModel()) {
    val app = LocalApp.current
    val dialog by app.dialog.collectAsStateWithLifecycle()
    // The delegated dialog value is copied into the local d because a delegated property cannot be
    // smart cast, and the branches need d as AddToPlaylist or Report to read track and the report
    // fields; remember(app) builds the closeDialog reference once per app instance.
    when (val d = dialog) {
        is AppDialog.AddToPlaylist -> AddToPlaylistDialog(d.track, vm, remember(app) { app::closeDialog })
        is AppDialog.Report -> ReportDialog(d, vm, remember(app) { app::closeDialog })
        // Null means no dialog is open, so nothing is composed.
        null -> Unit
    }
}

/**
 * Lists the user's playlists with a highlight on those holding the track, toggles membership per
 * row, and can switch into a form that creates a new playlist through addToPlaylistCreate.
 */
@Composable
private fun AddToPlaylistDialog(track: TrackOut, vm: AppDialogsViewModel, onClose: () -> Unit) {
    val app = LocalApp.current
    val playlists by vm.playlists.collectAsStateWithLifecycle()
    // The MutableState object is kept apart from the newTitle delegate so the state itself, not
    // just its current string, can be handed to addToPlaylistCreate.
    val newTitleState = remember { mutableStateOf("") }
    var newTitle by newTitleState
    // creating swaps the list footer for a title field and swaps the confirm button; saving blocks
    // a second Create tap while a request is running.
    var creating by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Keyed on track.id, so recomposing for the same track does not refetch, while a dialog opened
    // for another track reloads with that id.
    LaunchedEffect(track.id) { vm.loadPlaylists(track.id) }

    AlertDialog(
        onDismissRequest = onClose,
        containerColor = Sb.colors.card,
        title = { Text("Добавить в плейлист") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(track.title, color = Sb.colors.textMuted, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Copied into a local so the null check smart casts it; null means not loaded yet
                // and shows LoadingState, while a loaded empty list draws an empty LazyColumn.
                val list = playlists
                if (list == null) {
                    LoadingState()
                } else {
                    // The 300dp cap keeps a long playlist list scrolling inside the dialog instead
                    // of stretching it off screen.
                    LazyColumn(modifier = Modifier.heightIn(max = 300.dp)) {
                        // Keying rows by playlist id lets a row keep its identity when its
                        // containsTrack value changes.
                        items(list, key = { it.id }) { p ->
                            val has = p.containsTrack == true
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    // Each tap toggles membership from the current has value;
                                    // the view model then flips the row, so has is recomputed.
                                    .clickable(onClick = TogglePlaylistOnClick(scope, app, vm, p, track))
                                    .padding(vertical = 10.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // Membership is shown in three places at once: icon tint, title
                                // colour and the trailing check.
                                Icon(Icons.Rounded.QueueMusic, contentDescription = null, tint = if (has) accent else Sb.colors.textMuted)
                                Spacer(Modifier.width(10.dp))
                                Text(
                                    p.title,
                                    modifier = Modifier.weight(1f),
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    color = if (has) accent else Sb.colors.text,
                                )
                                // containsTrack is nullable, and has treats null the same as
                                // false, so an unknown state shows no check.
                                if (has) Icon(Icons.Rounded.Check, contentDescription = null, tint = accent, modifier = Modifier.size(18.dp))
                            }
                        }
                    }
                }
                // After the user enters create mode, the only way back to the New playlist row is
                // the Cancel dismiss button.
                if (creating) {
                    OutlinedTextField(
                        value = newTitle,
                        onValueChange = { newTitle = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Название") },
                        singleLine = true,
                    )
                } else {
                    // Tapping only switches into create mode; nothing is sent until Create is
                    // pressed.
                    Row(
                        modifier = Modifier
                            .clickable { creating = true }
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(Icons.Rounded.Add, contentDescription = null, tint = accent)
                        Spacer(Modifier.width(10.dp))
                        Text("Новый плейлист", color = accent, style = MaterialTheme.typography.labelLarge)
                    }
                }
            }
        },
        confirmButton = {
            if (creating) {
                // Create needs a title with at least one non-space character, so a title of only
                // spaces keeps it disabled.
                TextButton(
                    enabled = newTitle.isNotBlank() && !saving,
                    onClick = {
                        saving = true
                        scope.launch {
                            // Closing is the last step because onClose removes this dialog, which
                            // cancels the remembered scope. Calling it first could stop the create
                            // or add call partway. A failure is shown as a toast and the dialog
                            // still closes.
                            addToPlaylistCreate(app, vm, track, onClose, newTitleState)
                        }
                    },
                ) { Text("Создать") }
            } else {
                // Done only closes the dialog and sends nothing itself.
                TextButton(onClick = onClose) { Text("Готово") }
            }
        },
        dismissButton = if (creating) {
            { TextButton(onClick = { creating = false }) { Text("Отмена") } }
        } else null,
        shape = RoundedCornerShape(24.dp),
    )
}

/**
 * Asks the user for one reason from the view model's list and an optional comment, sends them with
 * the report's type and id, shows any returned message as a toast, and then closes.
 */
@Composable
private fun ReportDialog(report: AppDialog.Report, vm: AppDialogsViewModel, onClose: () -> Unit) {
    val app = LocalApp.current
    val reasons by vm.reasons.collectAsStateWithLifecycle()
    // reason stays null until a radio button is picked, and Send is enabled only when reason is
    // not null.
    var reason by remember { mutableStateOf<String?>(null) }
    var text by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so the reasons load once each time this dialog enters composition.
    LaunchedEffect(Unit) { vm.loadReasons() }
    AlertDialog(
        onDismissRequest = onClose,
        containerColor = Sb.colors.card,
        title = { Text("Пожаловаться") },
        text = {
            Column {
                Text(report.title, color = Sb.colors.textMuted, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // An unsized Spacer with 4dp padding on every side takes up 8dp, which acts as a
                // gap below the title.
                Spacer(Modifier.padding(4.dp))
                // Emptiness is the only loading signal here, so an empty reasons list also renders
                // LoadingState.
                if (reasons.isEmpty()) LoadingState() else {
                    LazyColumn(modifier = Modifier.heightIn(max = 280.dp)) {
                        items(reasons, key = { it.key }) { r ->
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // Only the radio button selects a reason, not the whole row;
                                // because reason holds a single key, at most one button is
                                // selected.
                                RadioButton(
                                    selected = reason == r.key,
                                    onClick = { reason = r.key },
                                    colors = RadioButtonDefaults.colors(
                                        selectedColor = accent,
                                        unselectedColor = Sb.colors.textMuted,
                                    ),
                                )
                                Text(r.label, color = Sb.colors.text, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                        }
                    }
                }
                // The comment may be left empty, because Send depends only on reason and sending.
                OutlinedTextField(
                    value = text,
                    // Comment length is capped at 1000 characters
                    onValueChange = { text = it.take(1000) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Комментарий") },
                    minLines = 2,
                )
            }
        },
        confirmButton = {
            TextButton(
                enabled = reason != null && !sending,
                onClick = {
                    sending = true
                    scope.launch {
                        // orEmpty only satisfies the String parameter, since the button is enabled
                        // just when reason is set; a null result from report shows no toast.
                        vm.report(report.type, report.id, reason.orEmpty(), text)?.let(app::toast)
                        // The dialog closes once report returns, whether or not a message came
                        // back.
                        onClose()
                    }
                },
            ) { Text("Отправить") }
        },
        dismissButton = { TextButton(onClick = onClose) { Text("Отмена") } },
        shape = RoundedCornerShape(24.dp),
    )
}
