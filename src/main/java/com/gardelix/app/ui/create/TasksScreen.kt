package com.gardelix.app.ui.create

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
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardelix.app.data.api.TaskHistoryItem
import com.gardelix.app.ui.common.OnNearEnd
import com.gardelix.app.ui.shell.ScreenTopBar
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.danger
import com.gardelix.app.ui.theme.success

/**
 * Shows the paged task history: loaded rows, then a loading placeholder, an error with retry, an
 * empty state and a footer, in that order.
 */
@Composable
fun TasksScreen(vm: CreateViewModel = hiltViewModel()) {
    // Load the first page only when nothing has been loaded yet
    LaunchedEffect(Unit) { if (vm.history.state.value.page == 0) vm.history.loadMore() }
    val state by vm.history.state.collectAsStateWithLifecycle()
    val list = rememberLazyListState()
    // Later pages load as the list nears its end; the first page comes from the effect above.
    list.OnNearEnd { vm.history.loadMore() }
    Column(Modifier.fillMaxSize()) {
        ScreenTopBar("История генераций")
        LazyColumn(state = list, contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Lazy list keys must be unique, so rows sharing an id still get distinct keys when
            // their mode or creation time differs.
            items(state.items, key = { it: TaskHistoryItem -> it.id + it.modeDisplay + it.createdAt }) { it ->
                Card(colors = CardDefaults.cardColors(containerColor = Sb.colors.cardElevated), shape = RoundedCornerShape(12.dp)) {
                    Column(Modifier.fillMaxWidth().padding(14.dp)) {
                        Row {
                            Text(it.modeDisplay, color = Sb.colors.text, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                            // Case-insensitive substring match, checked in order: a status
                            // containing both words shows green.
                            Text(it.status, color = when {
                                it.status.contains("Готово", true) -> success
                                it.status.contains("Ошибка", true) -> danger
                                else -> Sb.colors.textFaint
                            }, style = MaterialTheme.typography.labelMedium)
                        }
                        Spacer(Modifier.height(4.dp))
                        Text("${it.cost} · ${it.createdAt}", color = Sb.colors.textFaint, style = MaterialTheme.typography.bodySmall)
                        Spacer(Modifier.height(6.dp))
                        // A blank prompt shows a dash so the card keeps its text line.
                        Text(it.prompt.ifBlank { "—" }, color = Sb.colors.text, style = MaterialTheme.typography.bodyMedium, maxLines = 3)
                        if (it.error.isNotBlank()) Text("Ошибка: ${it.error}", color = danger, style = MaterialTheme.typography.bodySmall, maxLines = 2)
                    }
                }
            }
            // Trailing items follow the rows, so loading and errors appear below the pages already
            // shown.
            if (state.loading) item { ShimmerTaskCard() }
            // Retry calls the same loadMore as scrolling, repeating the next page request.
            state.error?.let { e -> item { ErrorBanner(text = e, onRetry = { vm.history.loadMore() }) } }
            if (state.isEmpty) item {
                EmptyState(
                    title = "Ещё нет генераций.\nСоздайте первую — результаты появятся здесь.",
                    actionLabel = "Создать",
                    onAction = { },
                    modifier = Modifier.padding(top = 64.dp),
                )
            }
            // The footer is always the last item.
            item { Footer() }
        }
    }
}
