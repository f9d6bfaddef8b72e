package com.gardelix.app.ui.library

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardelix.app.data.PickedFile
import com.gardelix.app.data.api.ActiveTask
import com.gardelix.app.data.api.AlbumOut
import com.gardelix.app.data.api.LibraryTrackOut
import com.gardelix.app.data.api.StemOut
import com.gardelix.app.data.describe
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.common.OnNearEnd
import com.gardelix.app.ui.common.Paged
import com.gardelix.app.ui.components.AccentButton
import com.gardelix.app.ui.components.AlbumCard
import com.gardelix.app.ui.components.Cover
import com.gardelix.app.ui.components.EmptyState
import com.gardelix.app.ui.components.ErrorState
import com.gardelix.app.ui.components.LoadingState
import com.gardelix.app.ui.components.PlaylistCard
import com.gardelix.app.ui.components.formatDuration
import com.gardelix.app.ui.music.TwoFieldDialog
import com.gardelix.app.ui.music.download
import com.gardelix.app.ui.shell.ScreenTopBar
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private val TABS = listOf("Треки", "Голоса", "Плейлисты", "Альбомы")

/** Библиотека: вкладки 0 треки, 1 голоса, 2 плейлисты, 3 альбомы (номера — как в loadTab). */
@Composable
fun LibraryScreen(vm: LibraryViewModel = hiltViewModel()) {
    var tab by rememberSaveable { mutableIntStateOf(0) }
    LaunchedEffect(tab) { vm.loadTab(tab) }
    // Back from another screen (an album or playlist page may have deleted or renamed one), the
    // lists already loaded are fetched again.
    LifecycleResumeEffect(Unit) {
        if (vm.playlists.value != null) vm.reloadPlaylists()
        if (vm.albums.value != null) vm.reloadAlbums()
        onPauseOrDispose {}
    }
    Column(Modifier.fillMaxSize()) {
        ScreenTopBar("Библиотека", showBack = false)
        ScrollableTabRow(selectedTabIndex = tab, containerColor = Sb.colors.background, edgePadding = 12.dp) {
            TABS.forEachIndexed { i, title ->
                Tab(selected = tab == i, onClick = { tab = i }, text = { Text(title) })
            }
        }
        when (tab) {
            0 -> TracksTab(vm)
            1 -> VoicesTab(vm)
            2 -> PlaylistsTab(vm)
            else -> AlbumsTab(vm)
        }
    }
}

/** Запускает действие над треком в [scope]; непустой результат показывается тостом. */
internal fun runTrackAction(scope: CoroutineScope, app: AppDeps, block: suspend () -> String?) {
    scope.launch { block()?.let { app.toast(it) } }
}

/** Loading, error and empty rows shared by the two paged tabs. */
private fun <T> LazyListScope.pagedStates(state: Paged<T>, emptyTitle: String, onRetry: () -> Unit) {
    val error = state.error
    when {
        state.isInitialLoading -> item { LoadingState() }
        error != null -> item { ErrorState(error, onRetry = onRetry) }
        state.isEmpty -> item { EmptyState(title = emptyTitle, hint = null) }
    }
}

@Composable
private fun TracksTab(vm: LibraryViewModel) {
    val app = LocalApp.current
    // Actions run in the screen's scope, so a row that leaves the list does not cancel its own.
    val scope = rememberCoroutineScope()
    val state by vm.tracks.state.collectAsStateWithLifecycle()
    val active by vm.active.collectAsStateWithLifecycle()
    val list = rememberLazyListState()
    list.OnNearEnd { vm.tracks.loadMore() }
    LazyColumn(Modifier.fillMaxSize(), state = list) {
        items(active, key = { "task-${it.id}" }) { ActiveTaskRow(it) }
        items(state.items, key = { it.id }) { t ->
            LibraryTrackRowItem(t, state.items, scope, app, vm)
        }
        pagedStates(state, "Здесь появятся ваши треки") { vm.tracks.loadMore() }
    }
}

/** Идущая генерация: название, прогресс и оставшееся время. */
@Composable
private fun ActiveTaskRow(task: ActiveTask) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Row {
            Text(task.title, Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
            Text(task.timeLeft, color = Sb.colors.textMuted, style = MaterialTheme.typography.bodySmall)
        }
        LinearProgressIndicator(
            progress = { task.progress / 100f },
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
            color = accent,
            trackColor = Sb.colors.border,
        )
    }
}

@Composable
private fun LibraryTrackRowItem(
    t: LibraryTrackOut,
    all: List<LibraryTrackOut>,
    scope: CoroutineScope,
    app: AppDeps,
    vm: LibraryViewModel,
) {
    val context = LocalContext.current
    val menu = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf(false) }
    val pickAlbum = remember { mutableStateOf(false) }
    val stems = remember { mutableStateOf(emptyList<StemOut>()) }
    val confirmDelete = remember { mutableStateOf(false) }
    val player by app.player.state.collectAsStateWithLifecycle()
    val isCurrent = player.trackId == t.id
    Row(
        Modifier
            .fillMaxWidth()
            // The queue is the loaded part of "my tracks".
            .clickable { app.player.play(all.map { it.asTrack() }, t.asTrack()) }
            .padding(start = 16.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Cover(t.cover, Modifier.size(52.dp), 10.dp)
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(
                t.title,
                color = if (isCurrent) accent else Sb.colors.text,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                "${formatDuration(t.duration)} · ${if (t.isPublished) "опубликован" else "не опубликован"}",
                color = Sb.colors.textMuted,
                style = MaterialTheme.typography.bodySmall,
            )
            if (t.note.isNotBlank()) {
                Text(t.note, color = Sb.colors.textFaint, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
            }
        }
        Box {
            IconButton(onClick = { menu.value = true }) { Icon(Icons.Default.MoreVert, "Меню") }
            DropdownMenu(
                expanded = menu.value,
                onDismissRequest = { menu.value = false },
                containerColor = Sb.colors.cardElevated,
            ) {
                LibraryTrackRowMenuContent(t, scope, app, vm, context, menu, editing, pickAlbum, stems, confirmDelete)
            }
        }
    }
    if (editing.value) {
        TwoFieldDialog(
            title = "Трек",
            initialTitle = t.title,
            initialSecond = t.note,
            secondLabel = "Заметка",
            onDismiss = { editing.value = false },
            onSave = { title, note ->
                editing.value = false
                runTrackAction(scope, app) { editTrackDetails(vm, t, title, note) }
            },
        )
    }
    if (pickAlbum.value) {
        AlbumPickerDialog(vm, onDismiss = { pickAlbum.value = false }) { album ->
            pickAlbum.value = false
            runTrackAction(scope, app) { vm.addToAlbum(album.id, t.id) }
        }
    }
    if (stems.value.isNotEmpty()) {
        AlertDialog(
            onDismissRequest = { stems.value = emptyList() },
            confirmButton = { TextButton({ stems.value = emptyList() }) { Text("Закрыть") } },
            title = { Text("Дорожки") },
            text = {
                Column {
                    stems.value.forEach { s ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(s.name, Modifier.weight(1f))
                            IconButton(onClick = { download(context, s.url, "${t.title} — ${s.name}") }) {
                                Icon(Icons.Rounded.Download, "Скачать")
                            }
                        }
                    }
                }
            },
            containerColor = Sb.colors.card,
        )
    }
    if (confirmDelete.value) {
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            confirmButton = {
                TextButton({
                    confirmDelete.value = false
                    runTrackAction(scope, app) { deleteTrack(vm, t) }
                }) { Text("Удалить") }
            },
            dismissButton = { TextButton({ confirmDelete.value = false }) { Text("Отмена") } },
            title = { Text("Удалить трек?") },
            text = { Text("«${t.title}» будет удалён безвозвратно.") },
            containerColor = Sb.colors.card,
        )
    }
}

/** Выбор своего альбома; список приходит из vm.albums (null — ещё грузится). */
@Composable
private fun AlbumPickerDialog(vm: LibraryViewModel, onDismiss: () -> Unit, onPick: (AlbumOut) -> Unit) {
    val albums by vm.albums.collectAsStateWithLifecycle()
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text("Отмена") } },
        title = { Text("Добавить в альбом") },
        text = {
            val list = albums
            when {
                list == null -> LoadingState()
                list.isEmpty() -> Text("Альбомов пока нет")
                else -> LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    items(list, key = { it.id }) { a ->
                        Row(
                            Modifier.fillMaxWidth().clickable { onPick(a) }.padding(vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Cover(a.cover, Modifier.size(40.dp), 8.dp)
                            Spacer(Modifier.width(10.dp))
                            Text(a.title, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
        },
        containerColor = Sb.colors.card,
    )
}

@Composable
private fun VoicesTab(vm: LibraryViewModel) {
    val app = LocalApp.current
    val scope = rememberCoroutineScope()
    val state by vm.voices.state.collectAsStateWithLifecycle()
    val list = rememberLazyListState()
    list.OnNearEnd { vm.voices.loadMore() }
    LazyColumn(Modifier.fillMaxSize(), state = list) {
        items(state.items, key = { it.id }) { v ->
            Box(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) { VoiceRowContent(v, scope, vm, app)() }
        }
        pagedStates(state, "Голосов пока нет") { vm.voices.loadMore() }
    }
}

@Composable
private fun PlaylistsTab(vm: LibraryViewModel) {
    val app = LocalApp.current
    val scope = rememberCoroutineScope()
    val playlists by vm.playlists.collectAsStateWithLifecycle()
    var creating by remember { mutableStateOf(false) }
    CardGrid(
        loading = playlists == null,
        createLabel = "Новый плейлист",
        onCreate = { app.requireLogin { creating = true } },
    ) {
        items(playlists.orEmpty(), key = { it.id }) { PlaylistCard(it, width = null) }
    }
    if (creating) {
        TwoFieldDialog(
            title = "Новый плейлист",
            initialTitle = "",
            initialSecond = null,
            secondLabel = null,
            onDismiss = { creating = false },
            onSave = { title, _ ->
                creating = false
                runTrackAction(scope, app) { vm.createPlaylist(title) }
            },
        )
    }
}

@Composable
private fun AlbumsTab(vm: LibraryViewModel) {
    val app = LocalApp.current
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val albums by vm.albums.collectAsStateWithLifecycle()
    var creating by remember { mutableStateOf(false) }
    CardGrid(
        loading = albums == null,
        createLabel = "Новый альбом",
        onCreate = { app.requireLogin { creating = true } },
    ) {
        items(albums.orEmpty(), key = { it.id }) { AlbumCard(it, width = null) }
    }
    if (creating) {
        CreateAlbumDialog(onDismiss = { creating = false }) { title, description, cover ->
            creating = false
            runTrackAction(scope, app) { vm.createAlbum(title, description, cover, context) }
        }
    }
}

/** Two-column grid of cards with a create button on top; a spinner until the list arrives. */
@Composable
private fun CardGrid(
    loading: Boolean,
    createLabel: String,
    onCreate: () -> Unit,
    content: LazyGridScope.() -> Unit,
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item(span = { GridItemSpan(2) }) {
            AccentButton(text = createLabel, onClick = onCreate, icon = Icons.Rounded.Add)
        }
        if (loading) item(span = { GridItemSpan(2) }) { LoadingState() } else content()
    }
}

/** Новый альбом: название, описание и обязательная обложка из галереи. */
@Composable
private fun CreateAlbumDialog(onDismiss: () -> Unit, onCreate: (String, String, PickedFile) -> Unit) {
    val context = LocalContext.current
    var title by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var cover by remember { mutableStateOf<PickedFile?>(null) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { u: Uri? ->
        if (u != null) cover = describe(context, u)
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            val picked = cover
            TextButton(
                onClick = { if (picked != null) onCreate(title.trim(), description.trim(), picked) },
                enabled = title.isNotBlank() && picked != null,
            ) { Text("Создать") }
        },
        dismissButton = { TextButton(onDismiss) { Text("Отмена") } },
        title = { Text("Новый альбом") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(
                    title, { title = it.take(100) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Название") },
                    singleLine = true,
                )
                OutlinedTextField(
                    description, { description = it.take(300) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Описание") },
                    minLines = 2,
                )
                TextButton(onClick = { picker.launch("image/*") }) {
                    Icon(Icons.Rounded.Image, null)
                    Spacer(Modifier.width(6.dp))
                    Text(cover?.name ?: "Выбрать обложку", maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        },
        containerColor = Sb.colors.card,
    )
}
