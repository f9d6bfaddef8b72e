/*
 * Renders the search screen: a title, a rounded query field, and below it either a two-column
 * genre grid when the query is blank or tab pills over paged results for the selected tab. Each
 * composable collects StateFlows from SearchViewModel with lifecycle awareness and sends edits,
 * searches, tab changes, follows and page requests back through its methods. Every results view
 * hooks OnNearEnd to its scroll state, so scrolling near the bottom calls the matching loadMore,
 * and that same call serves as the retry action. Loading, error and empty states are appended
 * after the loaded items.
 */
package com.gardelix.app.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.SearchOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.gardelix.app.data.api.GenreOut
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.common.OnNearEnd
import com.gardelix.app.ui.components.AlbumCard
import com.gardelix.app.ui.components.ArtistRow
import com.gardelix.app.ui.components.EmptyState
import com.gardelix.app.ui.components.ErrorState
import com.gardelix.app.ui.components.LoadingState
import com.gardelix.app.ui.components.Pill
import com.gardelix.app.ui.components.TrackRow
import com.gardelix.app.ui.components.plural
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent

/**
 * GenreTile indexes this palette by the slug's hash, so a given slug always gets the same color;
 * adding or removing entries reassigns colors for most genres.
 */
private val TILE_COLORS = listOf(
    Color(0xFFFF662E), Color(0xFF8B5CF6), Color(0xFF0EA5E9), Color(0xFF10B981),
    Color(0xFFEC4899), Color(0xFFF59E0B), Color(0xFF6366F1), Color(0xFFEF4444),
)

@Composable
fun SearchScreen(vm: SearchViewModel = hiltViewModel()) {
    val query by vm.query.collectAsStateWithLifecycle()
    val tab by vm.tab.collectAsStateWithLifecycle()
    val focus = LocalFocusManager.current

    Column(Modifier.fillMaxSize()) {
        Text("Поиск", color = Sb.colors.text, style = MaterialTheme.typography.headlineLarge,
            modifier = Modifier.statusBarsPadding().padding(start = 20.dp, end = 0.dp, top = 12.dp, bottom = 12.dp))

        // The keyboard's search action runs vm.search and then clears focus, taking the cursor out
        // of the field.
        SearchField(
            value = query,
            onChange = vm::setQuery,
            onSearch = { vm.search(); focus.clearFocus() },
        )

        // The check is isBlank, so a query of only spaces still shows genres even though the field
        // shows its clear button, which tests isNotEmpty.
        if (query.isBlank()) GenresGrid(vm)
        else {
            Row(Modifier.padding(horizontal = 20.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One pill per SearchTab entry, in declaration order; a pill is active when its
                // entry equals the collected tab.
                SearchTab.entries.forEach { t ->
                    Pill(t.label, active = tab == t, onClick = { vm.setTab(t) })
                }
            }
            // The when is exhaustive over SearchTab, so a new entry needs a branch here before
            // this compiles.
            when (tab) {
                SearchTab.TRACKS -> TracksResults(vm)
                SearchTab.ALBUMS -> AlbumsResults(vm)
                SearchTab.ARTISTS -> ArtistsResults(vm)
            }
        }
    }
}

@Composable
private fun SearchField(value: String, onChange: (String) -> Unit, onSearch: () -> Unit) {
    Row(
        Modifier.padding(horizontal = 20.dp).fillMaxWidth().height(50.dp)
            .clip(CircleShape).background(Sb.colors.card).border(1.dp, Sb.colors.border, CircleShape).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Rounded.Search, null, tint = Sb.colors.textFaint)
        Spacer(Modifier.width(10.dp))
        // The weighted Box takes the width left between the search icon and the clear button, and
        // stacks the placeholder under the text field.
        Box(Modifier.weight(1f)) {
            // This tests isEmpty rather than isBlank, so a single space hides the placeholder.
            if (value.isEmpty()) Text("Треки, альбомы, авторы…", color = Sb.colors.textFaint, style = MaterialTheme.typography.bodyLarge)
            BasicTextField(
                value = value,
                onValueChange = onChange,
                singleLine = true,
                textStyle = MaterialTheme.typography.bodyLarge.copy(color = Sb.colors.text),
                cursorBrush = SolidColor(accent),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSearch() }),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // Clearing sends an empty string through onChange, the same path as typing, so the screen
        // falls back to the genre grid.
        if (value.isNotEmpty()) {
            IconButton(onClick = { onChange("") }, modifier = Modifier.size(32.dp)) {
                Icon(Icons.Rounded.Close, null, tint = Sb.colors.textFaint)
            }
        }
    }
}

@Composable
private fun GenresGrid(vm: SearchViewModel) {
    val app = LocalApp.current
    val genres by vm.genres.collectAsStateWithLifecycle()
    // Binding to g lets the branches smart-cast the delegated value and read g.message and g.data.
    when (val g = genres) {
        is Load.Loading -> LoadingState()
        is Load.Error -> ErrorState(g.message, null)
        is Load.Ready -> LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            contentPadding = PaddingValues(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The header spans maxLineSpan, both columns, so it sits alone on the first row.
            item(span = { GridItemSpan(maxLineSpan) }) {
                Text("Жанры", color = Sb.colors.text, style = MaterialTheme.typography.titleLarge)
            }
            // Slugs serve as lazy keys, so they must be unique within the list, since lazy layouts
            // reject duplicate keys.
            items(g.data, key = { it.slug }) {
                GenreTile(it) { app.nav.genre(it.slug, it.name) }
            }
        }
    }
}

@Composable
private fun GenreTile(genre: GenreOut, onClick: () -> Unit) {
    // The mask clears the sign bit because hashCode can be negative and a negative remainder would
    // be an invalid index; for example a hash of -1 becomes 2147483647, and 2147483647 % 8 is 7.
    val color = TILE_COLORS[(genre.slug.hashCode() and 0x7fffffff) % TILE_COLORS.size]
    Column(
        Modifier
            .fillMaxWidth()
            .height(96.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Brush.linearGradient(listOf(color, color.copy(alpha = 0.55f))))
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(genre.name, color = Color.White, style = MaterialTheme.typography.titleMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // The spacer and count line sit inside let, so a null trackCount adds no gap; with
        // SpaceBetween the name stays at the top and the count at the bottom.
        genre.trackCount?.let {
            Spacer(Modifier.height(6.dp))
            // plural picks one of the three word forms passed for the count it is given.
            Text("$it ${plural(it, "трек", "трека", "треков")}", color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
private fun TracksResults(vm: SearchViewModel) {
    val s by vm.tracks.state.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    // The same loadMore is used for near-end paging and for the retry in the footer below.
    listState.OnNearEnd(onMore = vm.tracks::loadMore)
    LazyColumn(state = listState, contentPadding = PaddingValues(horizontal = 8.dp)) {
        // Each row receives the whole loaded list as its queue along with its own track; ids must
        // be unique as lazy keys.
        items(s.items, key = { it.id }) { track ->
            TrackRow(track, queue = s.items)
        }
        results(s.loading, s.error, s.isEmpty, vm.tracks::loadMore)
    }
}

@Composable
private fun AlbumsResults(vm: SearchViewModel) {
    val s by vm.albums.state.collectAsStateWithLifecycle()
    val grid = rememberLazyGridState()
    grid.OnNearEnd(onMore = vm.albums::loadMore)
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = 150.dp),
        state = grid,
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Albums fill adaptive columns at least 150dp wide, so the column count follows the screen
        // width.
        items(s.items, key = { it.id }) { al -> AlbumCard(al) }
        // The status items span the full row so they are not squeezed into one adaptive column.
        if (s.loading) item(span = { GridItemSpan(maxLineSpan) }) { LoadingState(modifier = Modifier.fillMaxSize()) }
        s.error?.let { e -> item(span = { GridItemSpan(maxLineSpan) }) { ErrorState(e, onRetry = vm.albums::loadMore) } }
        // Unlike results, these three checks are independent, so the loading, error and empty
        // items can all appear at once.
        if (s.isEmpty) item(span = { GridItemSpan(maxLineSpan) }) { NothingFound() }
    }
}

@Composable
private fun ArtistsResults(vm: SearchViewModel) {
    val app = LocalApp.current
    val s by vm.artists.state.collectAsStateWithLifecycle()
    // me is read here so each row can be marked as the signed-in user's own entry.
    val me by app.auth.me.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    listState.OnNearEnd(onMore = vm.artists::loadMore)
    LazyColumn(state = listState) {
        // Following runs through app.requireLogin, and opening a row navigates by the artist's
        // slug.
        items(s.items, key = { it.id }) {
            // Matches the signed-in user by slug, not by id.
            ArtistRow(it, isMe = it.slug == me?.slug, onOpen = { app.nav.user(it.slug) }, onFollow = { app.requireLogin { vm.follow(it) } })
        }
        results(s.loading, s.error, s.isEmpty, vm.artists::loadMore)
    }
}

/**
 * Adds at most one status item, with loading taking precedence over error and error over empty,
 * then always ends with a 24dp spacer for bottom padding.
 */
private fun LazyListScope.results(loading: Boolean, error: String?, empty: Boolean, retry: () -> Unit) {
    if (loading) item { LoadingState() }
    else if (error != null) item { ErrorState(error, onRetry = retry) }
    else if (empty) item { NothingFound() }
    item { Spacer(Modifier.height(24.dp)) }
}

/**
 * Shared by the track and artist footers and by the album grid's empty item.
 */
@Composable
private fun NothingFound() = EmptyState(Icons.Rounded.SearchOff, "Ничего не нашлось", "Попробуйте другой запрос")
