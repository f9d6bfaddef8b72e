/*
 * Builds the album and playlist detail screens and the shared pieces they use. Each screen starts
 * a load on its view model when entered, collects a Load state, and shows a top bar with a loading
 * or error view until the data is Ready; retry reloads with force = true. Ready content is a
 * LazyColumn with a transparent top bar and ⋯ menu drawn over it inside a Box, and albums head the
 * list with CollectionHero. Dialog visibility lives in remembered booleans: menu items and header
 * actions set them, and each dialog clears its flag before launching the view-model call, whose
 * optional message is shown as a toast.
 */
package com.gardelix.app.ui.music

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.RemoveCircleOutline
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.Shuffle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardelix.app.data.api.AlbumDetailOut
import com.gardelix.app.data.api.LibraryTrackOut
import com.gardelix.app.data.api.PlaylistDetailOut
import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.components.AccentButton
import com.gardelix.app.ui.components.AlbumCard
import com.gardelix.app.ui.components.Cover
import com.gardelix.app.ui.components.EmptyState
import com.gardelix.app.ui.components.ErrorState
import com.gardelix.app.ui.components.LoadingState
import com.gardelix.app.ui.components.MenuItem
import com.gardelix.app.ui.components.Pill
import com.gardelix.app.ui.components.TrackRow
import com.gardelix.app.ui.components.formatDuration
import com.gardelix.app.ui.components.rememberCoverColor
import com.gardelix.app.ui.shell.ScreenTopBar
import com.gardelix.app.ui.theme.Sb
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Градиентный хедер экрана-коллекции: обложка, тип, название, автор,
 * описание и строка действий.
 */
@Composable
internal fun CollectionHero(
    cover: String?,
    kind: String,
    title: String,
    subtitle: String,
    description: String,
    onAuthor: (() -> Unit)?,
    actions: @Composable () -> Unit,
) {
    // The gradient's top colour comes from the cover through rememberCoverColor and fades down
    // into the screen background, so the hero blends into the list below it.
    val start by rememberCoverColor(cover)
    Box(Modifier.fillMaxWidth().background(
        Brush.verticalGradient(listOf(start, Sb.colors.background)),
    )) {
        // The hero is the first list item and the transparent top bar is drawn over the list, so
        // status-bar padding plus a 56dp top inset keep the cover below that bar.
        Column(
            modifier = Modifier.fillMaxWidth().statusBarsPadding()
                .padding(start = 20.dp, top = 56.dp, end = 20.dp, bottom = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Cover(
                cover,
                Modifier.size(210.dp).shadow(24.dp, RoundedCornerShape(20.dp)),
                20.dp,
            )
            Spacer(Modifier.height(16.dp))
            Pill(text = kind, active = true)
            Spacer(Modifier.height(8.dp))
            Text(
                title, color = Color.White, textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineMedium,
            )
            // The subtitle is clickable only when onAuthor is given. Because clickable comes
            // before padding in the chain, the 4dp top padding is part of the touch area.
            Text(
                subtitle,
                color = Color.White.copy(alpha = 0.8f),
                modifier = (if (onAuthor != null) Modifier.clickable(onClick = onAuthor) else Modifier)
                    .padding(top = 4.dp),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            // A blank description is skipped entirely. AlbumContent passes description.orEmpty(),
            // so a null description ends up here as an empty string.
            if (description.isNotBlank()) {
                Text(
                    description,
                    color = Color.White.copy(alpha = 0.7f),
                    modifier = Modifier.padding(top = 8.dp),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Spacer(Modifier.height(16.dp))
            actions()
        }
    }
}

/** «Слушать» + «вперемешку»: пара кнопок хедера коллекции. */
@Composable
internal fun PlayButtons(tracks: List<TrackOut>) {
    val app = LocalApp.current
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Plays the list in its given order, starting from the first track. firstOrNull is a
        // second guard alongside enabled, so an empty list does nothing.
        AccentButton(
            text = "Слушать",
            onClick = { tracks.firstOrNull()?.let { app.player.play(tracks, it) } },
            enabled = tracks.isNotEmpty(),
            icon = Icons.Rounded.PlayArrow,
        )
        Box(
            Modifier.size(52.dp).clip(CircleShape)
                .background(Color.White.copy(alpha = 0.14f))
                .clickable(enabled = tracks.isNotEmpty()) {
                    // The queue is shuffled, and the start track is picked separately at random,
                    // so it need not be the first item of the shuffled queue. random() throws on
                    // an empty list, which is why the click is disabled when there are no tracks.
                    app.player.play(tracks.shuffled(), tracks.random())
                },
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Rounded.Shuffle, "Вперемешку", tint = Color.White)
        }
    }
}

@Composable
fun AlbumScreen(albumId: Int, vm: AlbumViewModel = hiltViewModel()) {
    // The effect is keyed on albumId, so navigating to another album reloads. The retry below
    // passes force = true, which this first call does not.
    LaunchedEffect(albumId) { vm.load(albumId) }
    val state by vm.album.collectAsStateWithLifecycle()
    when (val s = state) {
        is Load.Loading -> Column {
            ScreenTopBar("Альбом")
            LoadingState()
        }
        is Load.Error -> Column {
            ScreenTopBar("Альбом")
            ErrorState(s.message, onRetry = { vm.load(albumId, force = true) })
        }
        is Load.Ready -> AlbumContent(s.data, vm)
    }
}

@Composable
private fun AlbumContent(a: AlbumDetailOut, vm: AlbumViewModel) {
    val app = LocalApp.current
    val scope = rememberCoroutineScope()
    // The raw MutableState holders are kept alongside the delegated vars because
    // AlbumActionsContent receives the holders themselves, while this function reads and writes
    // them through editing and adding.
    val editingState = remember { mutableStateOf(false) }
    var editing by editingState
    val addingState = remember { mutableStateOf(false) }
    var adding by addingState

    // запускает действие; непустой результат показывается тостом
    fun run(block: suspend () -> String?): Job = scope.launch { block()?.let { app.toast(it) } }

    // The Box stacks the scrolling list first and the transparent top bar second, so the bar and
    // its ⋯ menu stay over the content while the list scrolls under them.
    Box(Modifier.fillMaxSize()) {
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            CollectionHero(
                cover = a.cover,
                kind = "АЛЬБОМ",
                title = a.title,
                subtitle = a.author.name,
                description = a.description.orEmpty(),
                onAuthor = { app.nav.user(a.author.slug) },
            ) { AlbumActionsContent(a, app, scope, vm, addingState, editingState)() }
        }
        // Only the owner gets the hint, since the menu shows the add-track item only when isOwner
        // is true.
        if (a.tracks.isEmpty()) {
            item {
                EmptyState(
                    title = "Альбом пуст",
                    hint = if (a.isOwner) "Нажми ⋯ → Добавить трек" else null,
                )
            }
        }
        // Rows are keyed by track id. LazyColumn requires unique keys, so repeated ids in a.tracks
        // would fail at runtime.
        items(a.tracks, key = { it.id }) { t -> AlbumTrackRow(t, a) }
        if (a.similar.isNotEmpty()) {
            item { AlbumSimilar(a) }
        }
        item { Spacer(Modifier.height(24.dp)) }
    }
        // The menu flag is remembered inside the bar's content, so it is separate from the dialog
        // flags held by AlbumContent.
        ScreenTopBar("", transparent = true) {
            var menu by remember { mutableStateOf(false) }
            Box {
                IconButton(onClick = { menu = true }) {
                    Icon(Icons.Default.MoreVert, "Меню")
                }
                DropdownMenu(
                    expanded = menu,
                    onDismissRequest = { menu = false },
                    containerColor = Sb.colors.cardElevated,
                ) {
                    // Opening the picker also calls vm.loadLibrary(), so PickTrackDialog has
                    // library data to collect. It shows LoadingState while that value is still
                    // null.
                    AlbumMenuItems(a, scope, vm, app, onClose = { menu = false }, onAdd = { adding = true; vm.loadLibrary() })
                }
            }
        }
    }
    // The dialog is composed only while editing is true. onSave clears the flag first, so the
    // dialog closes before vm.edit runs; any message it returns is shown through the local run
    // helper.
    if (editing) {
        TwoFieldDialog(
            title = "Альбом",
            initialTitle = a.title,
            initialSecond = a.description,
            secondLabel = "Описание (до 300 символов)",
            onDismiss = { editing = false },
            onSave = { t, d ->
                editing = false
                run { vm.edit(t, d) }
            },
        )
    }
    // A track is chosen by tapping a row. The flag is cleared before vm.addTrack is launched, and
    // a non-null result becomes a toast.
    if (adding) {
        PickTrackDialog(
            vm = vm,
            onDismiss = { adding = false },
            onPick = { trackId ->
                adding = false
                run { vm.addTrack(trackId) }
            },
        )
    }
}

@Composable
private fun PickTrackDialog(vm: AlbumViewModel, onDismiss: () -> Unit, onPick: (Int) -> Unit) {
    // A null library means it has not loaded yet. This is different from an empty list, which
    // means there are no tracks.
    val library by vm.library.collectAsStateWithLifecycle()
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onDismiss) { Text("Отмена") }
        },
        title = { Text("Добавить трек") },
        text = {
            val tracks = library?.filter { !it.inAlbums }
            when {
                // The loading state covers only a null library. A loaded library where every track
                // has inAlbums set falls through to the empty message on the next branch.
                tracks == null -> LoadingState()
                tracks.isEmpty() -> Text("В библиотеке нет готовых треков")
                else -> LazyColumn(
                    modifier = Modifier.heightIn(max = 360.dp),
                ) {
                    // Only tracks with inAlbums false are offered; the empty check above looks at
                    // those.
                    items(tracks, key = { it.id }) { t ->
                        LibraryTrackRow(t) { onPick(t.id) }
                    }
                }
            }
        },
        containerColor = Sb.colors.card,
    )
}

@Composable
fun PlaylistScreen(playlistId: Int, vm: PlaylistViewModel = hiltViewModel()) {
    val app = LocalApp.current
    val scope = rememberCoroutineScope()
    LaunchedEffect(playlistId) { vm.load(playlistId) }
    val state by vm.playlist.collectAsStateWithLifecycle()
    val renamingState = remember { mutableStateOf(false) }
    var renaming by renamingState
    // This run is the standard-library scope function, since the local run helper exists only
    // inside AlbumContent. Any state that is not Ready gets the top bar, and then ErrorState for
    // Load.Error or LoadingState for anything else. The composable then returns early, so
    // everything below always has a Ready playlist.
    val p = (state as? Load.Ready)?.data ?: run {
        Column {
            ScreenTopBar("Плейлист")
            val e = state as? Load.Error
            if (e == null) LoadingState()
            else ErrorState(e.message, onRetry = { vm.load(playlistId, force = true) })
        }
        return
    }
    Box(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.fillMaxSize()) {
            // PlaylistHeader receives the renaming holder itself, so it can open the same rename
            // dialog as the ⋯ menu.
            item { PlaylistHeader(p, app, renamingState) }
            if (p.tracks.isEmpty()) {
                item {
                    EmptyState(
                        title = "Плейлист пуст",
                        hint = "Треки добавляются через ⋯ на экране «Мои треки»",
                    )
                }
            }
            // Every row is given the whole playlist as its queue, with no album. Tapping a track
            // therefore plays the playlist rather than a single track.
            items(p.tracks, key = { it.id }) { t ->
                // Only the owner may take a track out of the playlist.
                AlbumTrackRow(t, null, p.tracks, if (p.isOwner) PlaylistTrackRemover(scope, vm, t, app) else null)
            }
            item { Spacer(Modifier.height(24.dp)) }
        }
        ScreenTopBar("", transparent = true) {
            var menu by remember { mutableStateOf(false) }
            Box {
                IconButton(onClick = { menu = true }) {
                    Icon(Icons.Default.MoreVert, "Меню")
                }
                DropdownMenu(
                    expanded = menu,
                    onDismissRequest = { menu = false },
                    containerColor = Sb.colors.cardElevated,
                ) {
                    PlaylistMenuItems(p, scope, vm, app, onClose = { menu = false }, onRename = { renaming = true })
                }
            }
        }
    }
    // Playlists have only a title. With a null secondLabel the description field is hidden, and
    // the second value passed to onSave is ignored.
    if (renaming) {
        TwoFieldDialog(
            title = "Плейлист",
            initialTitle = p.title,
            initialSecond = null,
            secondLabel = null,
            onDismiss = { renaming = false },
            onSave = { t, _ -> renaming = false; scope.launch { vm.rename(t)?.let { app.toast(it) } } },
        )
    }
}

/** Диалог с названием и (опционально) описанием — общий для альбомов/плейлистов. */
@Composable
fun TwoFieldDialog(
    title: String,
    initialTitle: String,
    initialSecond: String?,
    secondLabel: String?,
    onDismiss: () -> Unit,
    onSave: (String, String) -> Unit,
) {
    // The state is remembered without keys, so the initial values are read only on first
    // composition. Callers remove the dialog from composition when it closes, so reopening it
    // starts again from the current title.
    var name by remember { mutableStateOf(initialTitle) }
    var second by remember { mutableStateOf(initialSecond ?: "") }
    // Save trims both fields and is enabled only when the name is not blank. For example, "   "
    // cannot be saved, and " Mix " is saved as "Mix".
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onSave(name.trim(), second.trim()) },
                enabled = name.isNotBlank(),
            ) { Text("Сохранить") }
        },
        dismissButton = {
            TextButton(onDismiss) { Text("Отмена") }
        },
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Input is cut to 100 characters on every change. Pasting 150 characters keeps
                // only the first 100.
                OutlinedTextField(
                    name, { name = it.take(100) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Название") },
                    singleLine = true,
                )
                if (secondLabel != null) {
                    // The 300-character cap matches the limit stated in the album's label text.
                    OutlinedTextField(
                        second, { second = it.take(300) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(secondLabel) },
                        minLines = 3,
                    )
                }
            }
        },
        containerColor = Sb.colors.card,
    )
}

/**
 * Строка трека в альбоме или плейлисте; нажатие запускает [queue] (по умолчанию — треки альбома).
 * [onRemove] добавляет кнопку «убрать» (плейлист владельца).
 */
@Composable
fun AlbumTrackRow(
    track: TrackOut,
    album: AlbumDetailOut?,
    queue: List<TrackOut> = album?.tracks ?: listOf(track),
    onRemove: (() -> Unit)? = null,
) {
    // The weight makes TrackRow take all the free width, so the remove button, when present, sits
    // at the row's end.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The queue defaults to the album's tracks, or to just this track when album is null.
        TrackRow(track, queue, Modifier.weight(1f))
        if (onRemove != null) {
            IconButton(onClick = onRemove) {
                Icon(Icons.Rounded.RemoveCircleOutline, "Убрать из плейлиста", tint = Sb.colors.textMuted)
            }
        }
    }
}

/** «Похожие альбомы»: горизонтальная лента карточек под треками альбома. */
@Composable
fun AlbumSimilar(album: AlbumDetailOut) {
    Column(Modifier.padding(top = 20.dp)) {
        Text(
            "Похожие альбомы",
            modifier = Modifier.padding(horizontal = 20.dp),
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(10.dp))
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Cards are keyed by album id, so ids in similar must be unique.
            items(album.similar, key = { it.id }) { AlbumCard(it) }
        }
    }
}

/** Пункты меню ⋯ альбома: поделиться; владельцу — добавить трек и удалить альбом. */
@Composable
fun AlbumMenuItems(
    a: AlbumDetailOut,
    scope: CoroutineScope,
    vm: AlbumViewModel,
    app: AppDeps,
    onClose: () -> Unit,
    onAdd: () -> Unit,
) {
    MenuItem("Поделиться", Icons.Rounded.Share) {
        // The menu is closed before sharing. The shared link is built by siteUrl from the path
        // "album/<id>/".
        onClose(); app.nav.share(a.title, app.siteUrl("album/${a.id}/"))
    }
    if (a.isOwner) {
        MenuItem("Добавить трек", Icons.Rounded.Add) { onClose(); onAdd() }
        // After a successful delete the album is gone, so the screen closes.
        MenuItem("Удалить альбом", Icons.Rounded.Delete) {
            // A null result from delete() means success and calls nav.back(). A message is passed
            // to toast instead, and back() would also run if that toast call itself returned null.
            onClose(); scope.launch { vm.delete()?.let(app::toast) ?: app.nav.back() }
        }
    }
}

/** Пункты меню ⋯ плейлиста: поделиться; владельцу — переименовать и удалить (кроме «Любимого»). */
@Composable
fun PlaylistMenuItems(
    p: PlaylistDetailOut,
    scope: CoroutineScope,
    vm: PlaylistViewModel,
    app: AppDeps,
    onClose: () -> Unit,
    onRename: () -> Unit,
) {
    MenuItem("Поделиться", Icons.Rounded.Share) {
        onClose(); app.nav.share(p.title, app.siteUrl("playlist/${p.id}/"))
    }
    // Default playlists cannot be renamed or deleted, even by their owner. Everyone else gets only
    // the share item.
    if (p.isOwner && !p.isDefault) {
        MenuItem("Переименовать", Icons.Rounded.Edit) { onClose(); onRename() }
        MenuItem("Удалить плейлист", Icons.Rounded.Delete) {
            // Deletion runs in a coroutine on the screen's scope through deletePlaylist, after the
            // menu has been closed.
            onClose(); scope.launch { deletePlaylist(vm, app) }
        }
    }
}

/** Строка своего трека в выборе «Добавить трек» альбома. */
@Composable
fun LibraryTrackRow(t: LibraryTrackOut, onClick: () -> Unit) {
    // clip comes before clickable, so the press ripple has rounded corners. Padding comes after
    // clickable, so the whole padded row is the touch target.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Cover(t.cover, Modifier.size(40.dp), 8.dp)
        Column(Modifier.weight(1f).padding(start = 10.dp)) {
            Text(t.title, maxLines = 1, style = MaterialTheme.typography.titleSmall)
            // Only the duration is shown under the title, formatted by formatDuration.
            Text(formatDuration(t.duration), color = Sb.colors.textMuted, style = MaterialTheme.typography.bodySmall)
        }
    }
}
