/*
 * Renders the paged track lists for charts and genres and a three-tab live feed, all driven by
 * Paged state held in view models. ChartScreen and GenreScreen keep the chosen period or sort in
 * saveable state and pass it to TrackListViewModel.setup from a LaunchedEffect. They then collect
 * vm.pager.state and hand it to TrackListBody, which draws a header, the loaded rows and one
 * status row, and requests further pages as scrolling nears the end. LiveFeedScreen switches
 * between the comment, album and following feeds of FeedViewModel. Each feed asks for its first
 * page only while its page counter is still zero, so returning to a tab reuses the items already
 * loaded.
 */
package com.gardelix.app.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Shuffle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardelix.app.data.api.FeedCommentOut
import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.ui.common.OnNearEnd
import com.gardelix.app.ui.common.Paged
import com.gardelix.app.ui.components.Avatar
import com.gardelix.app.ui.components.AuthorName
import com.gardelix.app.ui.components.AlbumCard
import com.gardelix.app.ui.components.Cover
import com.gardelix.app.ui.components.EmptyState
import com.gardelix.app.ui.components.ErrorState
import com.gardelix.app.ui.components.LoadingState
import com.gardelix.app.ui.components.Pill
import com.gardelix.app.ui.components.SbCard
import com.gardelix.app.ui.components.TrackRow
import com.gardelix.app.ui.components.formatRelative
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.shell.ScreenTopBar
import com.gardelix.app.ui.theme.Sb

// Экраны списков треков: чарт и жанр.
private val PERIODS = listOf("week" to "Неделя", "month" to "Месяц", "all" to "Всё время", "day" to "Сегодня")

/**
 * Shared body for every track list here: the header slot comes first, then one row per loaded
 * track, then at most one status row, then bottom padding. Track ids are the lazy keys, so the
 * same id appearing twice in state.items makes LazyColumn throw on the duplicate key.
 */
@Composable
private fun TrackListBody(
    state: Paged<TrackOut>,
    onMore: () -> Unit,
    onRetry: () -> Unit,
    header: @Composable () -> Unit,
    numbered: Boolean,
) {
    val listState = rememberLazyListState()
    // OnNearEnd receives this list's state together with onMore; this is the only path by which
    // pages after the first are requested from this body.
    listState.OnNearEnd(onMore = onMore)
    LazyColumn(
        state = listState,
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
    ) {
        item { header() }
        itemsIndexed(state.items, key = { _, t -> t.id }) { i, t -> TrackListItem(t, i, numbered, state.items) }
        when {
            // The status rows are checked in order. Loading is shown ahead of an error, and the
            // empty hint appears only when neither applies. As a result, a failed first page shows
            // the error rather than the empty message.
            state.isInitialLoading || state.loading -> item { LoadingState() }
            state.error != null -> item { TrackListError(state, onRetry) }
            state.isEmpty -> item { EmptyState(title = "Пусто", hint = "Здесь пока нет треков") }
        }
        item { Spacer(Modifier.height(24.dp)) }
    }
}

@Composable
private fun PeriodTabs(period: String, onSelect: (String) -> Unit) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Items are indexed over the fixed PERIODS pairs. The pill whose value equals period is
        // highlighted, and tapping a pill only reports its value upward.
        items(PERIODS.size) { i ->
            val (value, label) = PERIODS[i]
            Pill(text = label, active = period == value, onClick = { onSelect(value) })
        }
    }
}

@Composable
fun ChartScreen(sort: String, vm: TrackListViewModel = hiltViewModel()) {
    val app = LocalApp.current
    // The new and random sorts start on the all-time period, and every other sort starts on a
    // week. For example, sort "top" starts as "week". rememberSaveable keeps the choice across
    // configuration changes.
    var period by rememberSaveable { mutableStateOf(if (sort == "new" || sort == "random") "all" else "week") }
    // Runs setup on first composition and again whenever period changes. Only period is the key,
    // so a different sort value alone does not restart the effect.
    LaunchedEffect(period) { vm.setup(sort, period) }
    val state by vm.pager.state.collectAsStateWithLifecycle()

    Column(Modifier.fillMaxSize()) {
        ScreenTopBar(
            title = SORT_TITLES[sort] ?: "Треки",
            actions = {
                if (state.items.isNotEmpty()) {
                    // The isNotEmpty guard above matters because random() throws on an empty list.
                    // The queue is a shuffled copy of the loaded items, and playback starts at an
                    // item picked at random from them.
                    IconButton(onClick = { app.player.play(state.items.shuffled(), state.items.random()) }) {
                        Icon(Icons.Rounded.Shuffle, contentDescription = "Перемешать", tint = Sb.colors.text)
                    }
                }
            },
        )
        // Rows get chart numbers only for top and trending. The period tabs are hidden for random
        // and new, which stay on the all-time period set above.
        TrackListBody(
            state = state,
            onMore = vm.pager::loadMore,
            onRetry = vm.pager::retry,
            numbered = sort == "top" || sort == "trending",
            header = {
                if (sort != "random" && sort != "new") PeriodTabs(period) { period = it }
            },
        )
    }
}

/**
 * Top bar titles keyed by sort. Any key not listed falls back to "Треки" in ChartScreen.
 */
private val SORT_TITLES = mapOf(
    "top" to "Топ-100",
    "trending" to "В тренде",
    "new" to "Новинки",
    "popular" to "Популярное",
    "random" to "Случайные треки",
)

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun GenreScreen(slug: String, name: String, vm: TrackListViewModel = hiltViewModel()) {
    var sort by rememberSaveable { mutableStateOf("trending") }
    // Trending uses a one-month window and every other genre sort uses all time. The slug limits
    // setup to this genre, and the effect restarts on each change of sort.
    LaunchedEffect(sort) { vm.setup(sort, if (sort == "trending") "month" else "all", slug) }
    val state by vm.pager.state.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize()) {
        // A blank genre name falls back to a generic title.
        ScreenTopBar(title = name.ifBlank { "Жанр" })
        TrackListBody(
            state = state,
            onMore = vm.pager::loadMore,
            onRetry = vm.pager::retry,
            numbered = false,
            header = {
                FlowRow(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The chips are emitted straight into this FlowRow, so they wrap onto new
                    // lines when the screen is too narrow.
                    GenreSortChips(current = sort, onSelect = { sort = it })
                }
            },
        )
    }
}

// Живая лента: обсуждения, альбомы и, для вошедших, подписки.
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LiveFeedScreen(vm: FeedViewModel = hiltViewModel()) {
    val app = LocalApp.current
    // Stores the tab index rather than its label. Indexes 0 and 1 always exist, while 2 exists
    // only for a logged-in user.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    val tabs = buildList {
        add("Обсуждают"); add("Альбомы")
        if (app.isLoggedIn) add("Подписки")
    }
    Column(Modifier.fillMaxSize()) {
        ScreenTopBar(title = "Живая лента")
        FlowRow(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            tabs.forEachIndexed { i, label -> Pill(text = label, active = tab == i, onClick = { tab = i }) }
        }
        // Indexes 0 and 1 map to fixed feeds, and every other index falls through to the following
        // feed.
        when (tab) {
            0 -> CommentsFeed(vm)
            1 -> AlbumsFeed(vm)
            else -> {
                // This effect runs each time the branch enters composition. The page == 0 check
                // limits the request to the first visit, so switching back to the tab keeps the
                // pages already loaded.
                LaunchedEffect(Unit) { if (vm.following.state.value.page == 0) vm.following.loadMore() }
                val followingState by vm.following.state.collectAsStateWithLifecycle()
                TrackListBody(
                    state = followingState,
                    onMore = vm.following::loadMore,
                    onRetry = vm.following::retry,
                    numbered = false,
                    header = { Subheader("Треки из ваших подписок") },
                )
            }
        }
    }
}

@Composable
private fun CommentsFeed(vm: FeedViewModel) {
    val app = LocalApp.current
    // Uses the same first-page guard as the following feed, so returning to this tab does not
    // refetch.
    LaunchedEffect(Unit) { if (vm.comments.state.value.page == 0) vm.comments.loadMore() }
    val state by vm.comments.state.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    listState.OnNearEnd(onMore = vm.comments::loadMore)
    LazyColumn(
        state = listState,
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Comments are keyed by id. When there are no items and no load or error is pending, only
        // the bottom spacer renders.
        itemsIndexed(state.items, key = { _, c -> c.id }) { _, c -> FeedCommentCard(c) }
        if (state.loading) item { LoadingState() }
        // Copied into a local so that the non-null check carries into the item lambda below.
        val error = state.error
        if (error != null) item { CommentsError(error, vm) }
        item { Spacer(Modifier.height(24.dp)) }
    }
}

@Composable
private fun FeedCommentCard(comment: FeedCommentOut) {
    val app = LocalApp.current
    // Tapping the card opens the commented track. The author row inside has its own clickable,
    // which handles taps in that area and opens the author's profile instead.
    SbCard(modifier = Modifier.fillMaxWidth(), onClick = { app.nav.track(comment.track.id) }) {
        Column {
            Row(Modifier.clickable { app.nav.user(comment.author.slug) }, verticalAlignment = Alignment.CenterVertically) {
                Avatar(comment.author.avatar, comment.author.name, size = 36.dp)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    AuthorName(comment.author.name, comment.author.isVerified, color = Sb.colors.text, style = MaterialTheme.typography.titleSmall)
                    Text(formatRelative(comment.createdAt), color = Sb.colors.textFaint, style = MaterialTheme.typography.labelSmall)
                }
            }
            Spacer(Modifier.height(10.dp))
            Text(comment.text, color = Sb.colors.text, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Cover(comment.track.cover, Modifier.size(40.dp), 8.dp)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(comment.track.title, style = MaterialTheme.typography.labelLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(comment.track.author.name, color = Sb.colors.textMuted, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

@Composable
private fun AlbumsFeed(vm: FeedViewModel) {
    LaunchedEffect(Unit) { if (vm.albums.state.value.page == 0) vm.albums.loadMore() }
    val state by vm.albums.state.collectAsStateWithLifecycle()
    val grid = rememberLazyGridState()
    grid.OnNearEnd(onMore = vm.albums::loadMore)
    // Adaptive columns fit as many cells of at least 150dp as the width allows. For example, a
    // 360dp screen leaves 328dp after padding, and (328 + 14) / (150 + 14) gives 2 columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(150.dp),
        state = grid,
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        itemsIndexed(state.items, key = { _, a -> a.id }) { _, a -> AlbumCard(a) }
        // The loading indicator takes one grid cell, the same as an album, not a full row.
        if (state.loading) item { LoadingState() }
    }
}

/**
 * A row of a track list. [index] counts from zero and shows as a chart number only when
 * [numbered]; tapping plays the track with the whole loaded list as the queue.
 */
@Composable
private fun TrackListItem(track: TrackOut, index: Int, numbered: Boolean, queue: List<TrackOut>) {
    // The displayed number is one-based: the row at index 0 shows 1. Unnumbered lists pass null.
    TrackRow(track, queue, index = if (numbered) index + 1 else null)
}

@Composable
private fun TrackListError(state: Paged<TrackOut>, onRetry: () -> Unit) {
    // TrackListBody calls this only when error is non-null, so orEmpty serves only to satisfy the
    // nullable type.
    ErrorState(state.error.orEmpty(), onRetry)
}

@Composable
private fun CommentsError(error: String, vm: FeedViewModel) {
    // Retry is bound to the comments pager, the only feed that shows this error.
    ErrorState(error, vm.comments::retry)
}

// Сортировки жанра; "trending" — первая, она же выбрана по умолчанию.
private val GENRE_SORTS = listOf("trending" to "В тренде", "top" to "Топ", "new" to "Новинки", "popular" to "Популярное")

@Composable
private fun GenreSortChips(current: String, onSelect: (String) -> Unit) {
    // Pills appear in GENRE_SORTS order, and the one whose value equals current is highlighted.
    GENRE_SORTS.forEach { (value, label) ->
        Pill(text = label, active = current == value, onClick = { onSelect(value) })
    }
}

@Composable
private fun Subheader(text: String) {
    Text(
        text,
        color = Sb.colors.textMuted,
        style = MaterialTheme.typography.titleSmall,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
    )
}
