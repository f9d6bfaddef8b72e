/*
 * Shows a user profile in Compose. UserScreen loads the profile for a slug through UserViewModel
 * and, once it is Ready, hands it to ProfileContent. ProfileContent builds one LazyColumn with a
 * header, tab pills and the selected tab's content. Tabs 0, 1 and 4 show paged track feeds that
 * load more near the list end, while tabs 2 and 3 show album and playlist grids. Chat, follow and
 * block actions are wrapped in app.requireLogin and launched as suspend calls in a scope tied to
 * the composition.
 */
package com.gardelix.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Chat
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardelix.app.data.api.AlbumOut
import com.gardelix.app.data.api.PlaylistOut
import com.gardelix.app.data.api.ProfileOut
import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.common.OnNearEnd
import com.gardelix.app.ui.common.Paged
import com.gardelix.app.ui.components.AlbumCard
import com.gardelix.app.ui.components.ErrorState
import com.gardelix.app.ui.components.FollowButton
import com.gardelix.app.ui.components.LoadingState
import com.gardelix.app.ui.components.Pill
import com.gardelix.app.ui.components.PlaylistCard
import com.gardelix.app.ui.components.TrackRow
import com.gardelix.app.ui.components.formatCount
import com.gardelix.app.ui.shell.ScreenTopBar
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent
import com.gardelix.app.ui.theme.danger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Order matters, because ProfileContent picks content by index: 0 popular, 1 tracks, 2 albums, 3
 * playlists and 4 reposts.
 */
private val TABS = listOf("Популярные", "Треки", "Альбомы", "Плейлисты", "Репосты")

/** ПУБЛИЧНЫЙ ПРОФИЛЬ */
@Composable
fun UserScreen(slug: String, vm: UserViewModel = hiltViewModel()) {
    // Keyed on slug, so opening another profile in the same screen reloads it.
    LaunchedEffect(slug) { vm.load(slug) }
    val state by vm.profile.collectAsStateWithLifecycle()
    when (val s = state) {
        is Load.Loading -> Column { ScreenTopBar(""); LoadingState() }
        is Load.Error -> Column {
            ScreenTopBar("")
            // Retry calls load again with an extra true argument.
            ErrorState(s.message, { vm.load(slug, true) })
        }
        is Load.Ready -> ProfileContent(s.data, vm, showBack = true)
    }
}

/** Общая часть анкеты. */
@Composable
fun ProfileContent(
    p: ProfileOut,
    vm: UserViewModel,
    showBack: Boolean,
    ownHeaderActions: @Composable () -> Unit = {},
) {
    val app = LocalApp.current
    val scope = rememberCoroutineScope()
    // The tab index survives recreation. Each change re-runs the effect below, including the first
    // value 0.
    var tab by rememberSaveable { mutableIntStateOf(0) }

    LaunchedEffect(tab) { vm.loadTab(tab) }

    // Tabs 2 and 3 fall into the else branch and collect vm.popular, but the when below never
    // renders track rows for those tabs.
    val pager = when (tab) { 1 -> vm.tracks; 4 -> vm.reposts; else -> vm.popular }
    val tracksState by pager.state.collectAsStateWithLifecycle()
    val albums by vm.albums.collectAsStateWithLifecycle()
    val playlists by vm.playlists.collectAsStateWithLifecycle()
    val list = rememberLazyListState()
    // The guard stops grid tabs from paging the popular feed that they still collect.
    list.OnNearEnd { if (tab in listOf(0, 1, 4)) pager.loadMore() }

    Box(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.fillMaxSize(), state = list) {
            // The header holds the actions: your own profile shows the caller's actions in place
            // of chat and follow.
            item { ProfileHeader(p, vm, ownHeaderActions) }
            // Tapping a pill writes tab, which swaps the pager, triggers loadTab and rebuilds the
            // items below.
            item {
                Tabs(
                    tabs = TABS, selected = tab,
                    onSelect = { tab = it },
                    modifier = Modifier.padding(top = 14.dp),
                )
            }

            when (tab) {
                // A null value means the albums are not loaded yet, so a loader shows. An empty
                // list shows a message. Otherwise the whole grid is one lazy item. The name list
                // here shadows the LazyListState.
                2 -> albums?.let { list ->
                    if (list.isEmpty()) item { Empty("Альбомы пока не опубликованы") }
                    else item { AlbumItems(list) }
                } ?: item { LoadingState() }

                // Same three cases as albums: null shows a loader, empty shows a message and
                // anything else shows one grid item.
                3 -> playlists?.let { list ->
                    if (list.isEmpty()) item { Empty("Плейлисты не опубликованы") }
                    else item { PlaylistItems(list) }
                } ?: item { LoadingState() }

                else -> {
                    // Rows are keyed by track id, so ids must be unique across all loaded pages,
                    // because LazyColumn rejects duplicate keys.
                    items(tracksState.items, key = { it.id }) { t ->
                        TrackListItem(t, tracksState)
                    }
                    // The loader is appended below rows already shown while a page is in flight.
                    if (tracksState.loading) item { Loader() }
                    if (tracksState.isEmpty) item {
                        // Only the tracks tab gets its own empty text. Popular and reposts share
                        // the generic one.
                        Empty(if (tab == 1) "Треков пока нет" else "Пока пусто")
                    }
                }
            }
            // Keeps the last row clear of the mini-player.
            item { Spacer(Modifier.height(MINI_PLAYER_INSET)) }
        }

        // The top bar is drawn after the LazyColumn in the same Box, so it floats over the
        // scrolling content. UserScreen always passes true.
        if (showBack) {
            ScreenTopBar(
                title = "", showBack = true,
                actions = {
                    val menu = remember { mutableStateOf(false) }
                    Box {
                        // Menu visibility lives in remembered state. Both the dismiss handler and
                        // ProfileMenu set it back to false.
                        IconButton(onClick = { menu.value = true }) { MoreH(Sb.colors.text) }
                        DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false },
                            containerColor = Sb.colors.cardElevated) {
                            // The menu state is passed in so the item can close the dropdown
                            // itself.
                            ProfileMenu(app, p, scope, vm, menu)
                        }
                    }
                },
            )
        }
    }
}

/**
 * Shows a round chat button plus a follow button that takes the remaining width through weight.
 */
@Composable
internal fun ProfileButtons(p: ProfileOut, vm: UserViewModel) {
    val app = LocalApp.current
    val scope = rememberCoroutineScope()
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // кнопка сообщения
        Box(
            Modifier.size(44.dp).clip(CircleShape)
                .background(Sb.colors.card).border(1.dp, Sb.colors.border, CircleShape)
                .clickable {
                    // Login is required first, and then the chat opens in a coroutine tied to this
                    // composition.
                    app.requireLogin { scope.launch { startChat(vm, p, app) } }
                },
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.AutoMirrored.Rounded.Chat, "Написать", tint = Sb.colors.text) }
        // The following flag comes straight from p, so the button changes only when a new p is
        // supplied.
        FollowButton(
            following = p.isFollowing,
            onClick = { app.requireLogin { scope.launch { toggleFollow(vm, p, app) } } },
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * Each Stat takes an equal share of the row. It becomes clickable only when onClick is non-null.
 */
@Composable
internal fun RowScope.Stat(value: Int, label: String, onClick: (() -> Unit)? = null) {
    Column(
        Modifier.weight(1f).then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The count is shown through formatCount rather than as a raw number.
        Text(
            formatCount(value),
            color = Sb.colors.text,
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.ExtraBold),
        )
        Text(label, color = Sb.colors.textFaint, style = MaterialTheme.typography.labelSmall)
    }
}

/** Отступ под последним рядом, чтобы его не закрывал мини-плеер. */
val MINI_PLAYER_INSET: Dp = 80.dp

/** Шапка профиля: обложка, под ней аватар, имя, действия и статистика. */
@Composable
fun LazyItemScope.ProfileHeader(p: ProfileOut, vm: UserViewModel, ownHeaderActions: @Composable () -> Unit) {
    Column {
        // The value from ProfileCoverItem(p) is invoked with this LazyItemScope as its argument.
        ProfileCoverItem(p)(this@ProfileHeader)
        // The value from ProfileHeaderItem is invoked inside with, so it runs against that value
        // as receiver.
        with(ProfileHeaderItem(p, LocalApp.current, ownHeaderActions, vm)) { invoke() }
    }
}

/** Вкладки профиля: ряд пилюль, прокручивается по горизонтали. */
@Composable
fun Tabs(tabs: List<String>, selected: Int, onSelect: (Int) -> Unit, modifier: Modifier = Modifier) {
    // Padding comes after horizontalScroll, so the side insets scroll together with the pills.
    Row(
        modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each pill reports its own index, and only the pill at selected is drawn as active.
        tabs.forEachIndexed { i, label -> Pill(label, active = i == selected, onClick = { onSelect(i) }) }
    }
}

@Composable
fun Empty(text: String) {
    // Used for every empty case in the profile lists, full width and centred.
    Text(
        text, Modifier.fillMaxWidth().padding(32.dp),
        color = Sb.colors.textFaint, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center,
    )
}

@Composable
fun Loader() {
    // A small inline spinner used for paging. The full-screen LoadingState covers whole-section
    // loads.
    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = accent, strokeWidth = 2.dp, modifier = Modifier.size(26.dp))
    }
}

/** Альбомы автора сеткой в две колонки. */
@Composable
fun AlbumItems(list: List<AlbumOut>) = TwoColumns(list) { AlbumCard(it, Modifier.weight(1f), width = null) }

/** Плейлисты автора сеткой в две колонки. */
@Composable
fun PlaylistItems(list: List<PlaylistOut>) = TwoColumns(list) { PlaylistCard(it, Modifier.weight(1f), width = null) }

/**
 * chunked(2) splits the list into rows. For example, five cards give rows of 2, 2 and 1. An empty
 * list draws only the padded Column, which is why callers check for empty first.
 */
@Composable
private fun <T> TwoColumns(list: List<T>, card: @Composable RowScope.(T) -> Unit) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        list.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                row.forEach { card(it) }
                // A lone card keeps half the width.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

/** Ряд трека; очередь воспроизведения — загруженная лента вкладки. */
@Composable
fun TrackListItem(t: TrackOut, state: Paged<TrackOut>) {
    // Only the pages loaded so far are passed as the queue, so later pages are not part of it.
    TrackRow(t, state.items, Modifier.padding(horizontal = 4.dp))
}

@Composable
fun MoreH(color: Color) {
    // The overflow icon is tinted by the caller.
    Icon(Icons.Rounded.MoreHoriz, "Меню", tint = color)
}

/** Меню чужого профиля: блокировка. */
@Composable
fun ProfileMenu(app: AppDeps, p: ProfileOut, scope: CoroutineScope, vm: UserViewModel, menu: MutableState<Boolean>) {
    // The dropdown closes before login and blocking start. A non-null result from vm.block is
    // shown as a toast, and null shows nothing.
    DropdownMenuItem(
        text = { Text("Заблокировать", color = danger) },
        onClick = {
            menu.value = false
            app.requireLogin { scope.launch { vm.block(p)?.let { app.toast(it) } } }
        },
    )
}

/** Открывает чат с автором профиля. */
suspend fun startChat(vm: UserViewModel, p: ProfileOut, app: AppDeps) = OpenChatAction(vm, p, app)()

/** Подписка или отписка; ошибка — тостом. */
suspend fun toggleFollow(vm: UserViewModel, p: ProfileOut, app: AppDeps) = ToggleFollowAction(vm, p, app)()
