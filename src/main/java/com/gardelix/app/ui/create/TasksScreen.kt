/*
 * Shows a paginated history of generation tasks held in the view model's history state.
 * TasksScreen collects that state and rebuilds one lazy list from it: a card per loaded item, then
 * a pulsing placeholder while a page loads, an error row, an empty-state prompt when there is
 * nothing to show, and a bottom spacer. Pages are requested through history.loadMore, once on
 * first entry and again from the list's near-end hook as the user scrolls.
 */
package com.gardelix.app.ui.create

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.common.OnNearEnd
import com.gardelix.app.ui.components.EmptyState
import com.gardelix.app.ui.components.formatRelative
import com.gardelix.app.ui.profile.MINI_PLAYER_INSET
import com.gardelix.app.ui.shell.ScreenTopBar
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.danger
import com.gardelix.app.ui.theme.success

@Composable
fun TasksScreen(vm: CreateViewModel = hiltViewModel()) {
    // Read here during composition because the empty-state action lambda below is not composable
    // and cannot read the local itself.
    val app = LocalApp.current
    // Load the first page only when nothing has been loaded yet
    LaunchedEffect(Unit) { if (vm.history.state.value.page == 0) vm.history.loadMore() }
    val state by vm.history.state.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    // Scrolling towards the end asks for the next page, so the list grows without a separate
    // button.
    listState.OnNearEnd { vm.history.loadMore() }
    Column(Modifier.fillMaxSize()) {
        ScreenTopBar("История генераций")
        LazyColumn(state = listState, contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Keys join id, mode text and creation time with no separator, e.g. id 12, mode
            // "Video" and time "…" give "12Video…"; keys must be unique in a lazy list, so the
            // same combination appearing twice would fail.
            items(state.items, key = { "${it.id}" + it.modeDisplay + it.createdAt }) { item ->
                // The display text when the server sends one, else the raw status code.
                val status = item.statusDisplay.ifBlank { item.status }
                Card(colors = CardDefaults.cardColors(containerColor = Sb.colors.cardElevated), shape = RoundedCornerShape(12.dp)) {
                    Column(Modifier.fillMaxWidth().padding(14.dp)) {
                        Row {
                            Text(item.modeDisplay, color = Sb.colors.text, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                            // The match ignores case (the true argument), so a status containing
                            // the word for done turns green, one containing the word for error
                            // turns red, and anything else stays faint.
                            Text(status, color = when {
                                status.contains("Готово", true) -> success
                                status.contains("Ошибка", true) -> danger
                                else -> Sb.colors.textFaint
                            }, style = MaterialTheme.typography.labelMedium)
                        }
                        Spacer(Modifier.height(4.dp))
                        Text(formatRelative(item.createdAt), color = Sb.colors.textFaint, style = MaterialTheme.typography.bodySmall)
                        Spacer(Modifier.height(6.dp))
                        // A blank title shows a dash so the card keeps its text line.
                        Text(item.title.ifBlank { "—" }, color = Sb.colors.text, style = MaterialTheme.typography.bodyMedium, maxLines = 3)
                        // The error line only appears for a non-null, non-blank message and is cut
                        // to two lines.
                        if (!item.errorMessage.isNullOrBlank()) Text("Ошибка: ${item.errorMessage}", color = danger, style = MaterialTheme.typography.bodySmall, maxLines = 2)
                    }
                }
            }
            // Added after the loaded cards, so the placeholder sits where the next page will
            // appear.
            if (state.loading) item { ShimmerTaskCard() }
            // Retry repeats the failed page request.
            state.error?.let { e -> item { TasksHistoryErrorItem(e, vm) } }
            if (state.isEmpty) item {
                EmptyState(
                    title = "Ещё нет генераций.\nСоздайте первую — результаты появятся здесь.",
                    actionLabel = "Создать",
                    onAction = { app.nav.tab(TabRoutes.WORKSPACE) },
                    modifier = Modifier.padding(top = 64.dp),
                )
            }
            // Always the last list item, whatever the loading, error or empty state.
            item { Footer() }
        }
    }
}

/** Placeholder card while a page loads; it pulses. */
@Composable
private fun ShimmerTaskCard() {
    // Alpha runs from 0.4 to 1 in 700 ms and then back, so one full pulse takes 1400 ms.
    val alpha by rememberInfiniteTransition(label = "shimmer").animateFloat(
        0.4f, 1f, infiniteRepeatable(tween(700), RepeatMode.Reverse), label = "a")
    Card(colors = CardDefaults.cardColors(containerColor = Sb.colors.cardElevated), shape = RoundedCornerShape(12.dp),
        modifier = Modifier.fillMaxWidth().height(96.dp).alpha(alpha)) {}
}

/** Room under the last card, so the mini player does not cover it. */
@Composable
private fun Footer() {
    // The height is the shared mini-player inset constant, so a change to that constant also
    // changes the space left below the last card.
    Spacer(Modifier.height(MINI_PLAYER_INSET))
}
