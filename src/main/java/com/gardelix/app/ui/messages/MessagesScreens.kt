/*
 * Renders two Compose screens: the user's dialog list and a paged notifications feed with filter
 * chips. Each screen gets its view model from Hilt, reads its flows with
 * collectAsStateWithLifecycle and sends taps back to it. Dialog data goes through vm.load.
 * Notification data goes through vm.pager, with read, delete, readAll and setFilter on the view
 * model. A dialog tap opens the chat through app.nav, and a notification tap marks it read before
 * passing it to app.handleNotification. NotificationRow draws one notification and keeps its own
 * menu-open flag.
 */
package com.gardelix.app.ui.messages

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Chat
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.DoneAll
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardelix.app.data.api.NotificationOut
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.common.OnNearEnd
import com.gardelix.app.ui.components.Avatar
import com.gardelix.app.ui.components.EmptyState
import com.gardelix.app.ui.components.ErrorState
import com.gardelix.app.ui.components.LoadingState
import com.gardelix.app.ui.components.formatRelative
import com.gardelix.app.ui.components.MenuItem
import com.gardelix.app.ui.components.SunoChip
import com.gardelix.app.ui.components.VerifiedBadge
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.profile.MINI_PLAYER_INSET
import com.gardelix.app.ui.shell.ScreenTopBar
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent

// --- Dialogs ----

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DialogsScreen(vm: DialogsViewModel = hiltViewModel()) {
    val app = LocalApp.current
    // Keyed on Unit, so vm.load() runs once each time the screen enters composition, not on
    // recomposition. The retry button also calls load() with no argument, while pull-to-refresh
    // calls load(true).
    LaunchedEffect(Unit) { vm.load() }
    val state by vm.dialogs.collectAsStateWithLifecycle()
    val refreshing by vm.refreshing.collectAsStateWithLifecycle()

    Column(Modifier.fillMaxSize()) {
        ScreenTopBar("Сообщения")
        // Copying the delegated state into the local s lets the branches smart-cast to Load.Error
        // and Load.Ready. A property read through `by` cannot be smart-cast.
        when (val s = state) {
            is Load.Loading -> LoadingState()
            is Load.Error -> ErrorState(s.message, onRetry = { vm.load() })
            is Load.Ready -> if (s.data.isEmpty()) {
                EmptyState(Icons.AutoMirrored.Rounded.Chat, "Диалогов пока нет",
                    "Напишите автору — кнопка сообщения есть в его профиле")
            } else {
                // The spinner follows the separate refreshing flow, not the Load state, so the
                // existing rows stay on screen while a pull-to-refresh reload runs.
                PullToRefreshBox(isRefreshing = refreshing, onRefresh = { vm.load(true) }) {
                    LazyColumn(Modifier.fillMaxSize()) {
                        // Keying by dialog id ties each row's composition to its dialog, not its
                        // position, when the list order changes.
                        items(s.data, key = { it.id }) { d ->
                            Row(
                                Modifier.fillMaxWidth().clickable { app.nav.chat(d.id, d.otherUser.name) }.padding(horizontal = 20.dp, vertical = 12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Avatar(d.otherUser.avatar, d.otherUser.name, 50.dp)
                                Spacer(Modifier.width(12.dp))
                                Column(Modifier.weight(1f)) {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        // weight(1f, fill = false) lets a long name shrink and end
                                        // in an ellipsis. A short name takes only its own width,
                                        // so the badge sits right after it instead of at the far
                                        // edge.
                                        Text(d.otherUser.name, color = Sb.colors.text, fontWeight = FontWeight.SemiBold,
                                            style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis,
                                            modifier = Modifier.weight(1f, fill = false))
                                        Spacer(Modifier.width(6.dp))
                                        VerifiedBadge(d.otherUser.isVerified)
                                    }
                                    // Null lastMessage shows the "start a dialog" prompt. A
                                    // message with blank content shows the attachment label. Any
                                    // other message shows its content, cut to one line.
                                    Text(
                                        d.lastMessage?.content?.ifBlank { "📎 вложение" } ?: "Начните диалог",
                                        color = Sb.colors.textMuted, maxLines = 1, overflow = TextOverflow.Ellipsis,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                                Column(horizontalAlignment = Alignment.End) {
                                    // The timestamp column is empty when there is no last message,
                                    // so the unread badge can appear without a time above it.
                                    d.lastMessage?.let {
                                        Text(formatRelative(it.createdAt), color = Sb.colors.textFaint,
                                            style = MaterialTheme.typography.labelSmall)
                                    }
                                    // Zero or negative counts draw no badge. Counts above 99 are
                                    // capped, so 150 shows "99+" and 7 shows "7".
                                    if (d.unread > 0) {
                                        Box(Modifier.padding(top = 4.dp).clip(CircleShape).background(accent).padding(horizontal = 7.dp, vertical = 1.dp)) {
                                            Text(if (d.unread > 99) "99+" else d.unread.toString(), color = Color.White,
                                                style = MaterialTheme.typography.labelSmall)
                                        }
                                    }
                                }
                            }
                        }
                        // Trailing spacer lets the last row scroll clear of the bottom edge.
                        item { Spacer(Modifier.height(MINI_PLAYER_INSET)) }
                    }
                }
            }
        }
    }
}

// --- Notifications ----

private val FILTERS = listOf(
    "all" to "Все", "unread" to "Непрочитанные", "messages" to "Сообщения",
    "comments" to "Комментарии", "likes" to "Лайки", "follows" to "Подписки",
    "generations" to "Генерации", "system" to "Сайт",
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsScreen(vm: NotificationsViewModel = hiltViewModel()) {
    val app = LocalApp.current
    // rememberSaveable keeps the chosen chip through configuration changes. This value only drives
    // chip highlighting, and the view model learns the filter only through setFilter when a chip
    // is tapped.
    var filter by rememberSaveable { mutableStateOf("all") }
    val state by vm.pager.state.collectAsStateWithLifecycle()
    val list = rememberLazyListState()
    // The same list state is passed to the LazyColumn below, so the scroll position of that column
    // is what calls pager.loadMore.
    list.OnNearEnd(onMore = vm.pager::loadMore)

    Column(Modifier.fillMaxSize()) {
        // The action button marks every notification read through vm.readAll. The icon has no
        // content description.
        ScreenTopBar("Уведомления", actions = {
            IconButton(onClick = vm::readAll) {
                Icon(Icons.Rounded.DoneAll, null, tint = Sb.colors.text)
            }
        })
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Chips are keyed by the filter key and destructured from the pair into key and
            // visible title.
            items(FILTERS, key = { it.first }) { (key, title) ->
                SunoChip(title, filter == key) { filter = key; vm.setFilter(key) }
            }
        }

        // isRefreshing is fixed at false, so the pull indicator never stays open. Loading progress
        // shows only as the spinner row inside the list.
        PullToRefreshBox(isRefreshing = false, onRefresh = { vm.pager.refresh() }) {
            LazyColumn(Modifier.fillMaxSize(), state = list) {
                // The tap handler calls vm.read before app.handleNotification, so the notification
                // is marked read even if the handler navigates away.
                items(state.items, key = { it.id }) { n ->
                    NotificationRow(n,
                        onClick = { vm.read(n); app.handleNotification(n) },
                        onDelete = { vm.delete(n) })
                }
                // These footer rows come after the loaded items. They check loading, error and
                // isEmpty one by one, so the code itself does not stop more than one from showing
                // at once.
                if (state.loading)
                    item { Box(Modifier.fillMaxWidth().padding(16.dp), Alignment.Center) { CircularProgressIndicator(color = accent) } }
                // The error row retries through pager.retry, not refresh, and it sits under any
                // items already loaded.
                state.error?.let { item { ErrorState(it, onRetry = vm.pager::retry) } }
                if (state.isEmpty) item { EmptyState(Icons.Rounded.Notifications, "Уведомлений пока нет") }
                // The trailing spacer lets the last row scroll clear of the bottom edge.
                item { Spacer(Modifier.height(MINI_PLAYER_INSET)) }
            }
        }
    }
}

@Composable
private fun NotificationRow(n: NotificationOut, onClick: () -> Unit, onDelete: () -> Unit) {
    // The menu flag is local to the row. Because rows are keyed by notification id, an open menu
    // stays with its notification when the list changes.
    var menuOpen by remember { mutableStateOf(false) }
    // Unread notifications get the soft accent background. Read ones are transparent.
    Row(
        Modifier.fillMaxWidth()
            .background(if (n.isRead) Color.Transparent else Sb.colors.accentSoft)
            .clickable(onClick = onClick).padding(start = 20.dp, top = 12.dp, end = 4.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box {
            // The avatar uses the notification image first, then the actor's avatar. The name
            // falls back to "S" when there is no actor.
            Avatar(n.image ?: n.actor?.avatar, n.actor?.name ?: "S", 44.dp)
            // A 10dp accent dot at the avatar's top-end corner marks unread items, as a second
            // signal next to the background tint.
            if (!n.isRead) {
                Box(
                    Modifier.align(Alignment.TopEnd).size(10.dp).clip(CircleShape).background(accent),
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(n.title, color = Sb.colors.text, maxLines = 3, style = MaterialTheme.typography.bodyMedium)
            // The preview line is skipped when blank. Otherwise it is wrapped in guillemets and
            // cut to two lines.
            if (n.preview.isNotBlank())
                Text("«${n.preview}»", color = Sb.colors.textMuted, maxLines = 2,
                    overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
            Text(formatRelative(n.createdAt), color = Sb.colors.textFaint, style = MaterialTheme.typography.labelSmall)
        }
        Box {
            IconButton(onClick = { menuOpen = true }) {
                Icon(Icons.Rounded.MoreHoriz, null, tint = Sb.colors.textFaint, modifier = Modifier.size(18.dp))
            }
            DropdownMenu(menuOpen, { menuOpen = false }, containerColor = Sb.colors.cardElevated) {
                // The menu is closed before onDelete runs, so the row's menu state is reset even
                // though the item is about to go away.
                MenuItem("Удалить", Icons.Rounded.Delete) { menuOpen = false; onDelete() }
            }
        }
    }
}
