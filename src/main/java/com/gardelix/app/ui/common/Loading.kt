package com.gardelix.app.ui.common

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.apiCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

val <T> Load<T>.dataOrNull: T?
    get() = when (this) {
        is Load.Ready -> data
        else -> null
    }

/**
 * Запросить [block] и положить результат в [target].
 *
 * [keep]: если данные уже есть, не сбрасываем их в [Load.Loading] — UI продолжает
 * показывать прежние данные, а [Load] остаётся [Load.Ready] всё время рефреша.
 * Состояние Loading в этом режиме выставляется только когда данных ещё нет.
 */
fun <T> CoroutineScope.load(
    target: MutableStateFlow<Load<T>>,
    keep: Boolean = false,
    block: suspend () -> T,
): Job =
    launch {
        if (!keep || target.value !is Load.Ready) {
            target.value = Load.Loading
        }
        // With keep and existing Ready data, target still holds that data here, so the catch can
        // return it. Exceptions other than ApiException propagate out of the job.
        target.value = try {
            Load.Ready(apiCall { block() })
        } catch (e: ApiException) {
            // На рефреше оставляем старые данные, а не уходим в экран ошибки.
            if (keep && target.value is Load.Ready) target.value else Load.Error(e.message)
        }
    }

/** Подгрузить следующую страницу, когда до конца списка осталось ~[buffer] элементов. */
@Composable
fun LazyListState.OnNearEnd(
    buffer: Int = 5,
    onMore: () -> Unit,
) {
    val near by remember {
        derivedStateOf {
            val info = layoutInfo
            val last = info.visibleItemsInfo.lastOrNull()?.index ?: 0
            // Example: with 20 items and buffer 5, near becomes true once the last visible index
            // reaches 15. No visible items count as index 0.
            info.totalItemsCount > 0 && last >= info.totalItemsCount - buffer
        }
    }
    // Keyed on near, so onMore fires once each time near turns from false to true, not on every
    // scroll while it stays true.
    LaunchedEffect(near) { if (near) onMore() }
}

@Composable
fun LazyGridState.OnNearEnd(
    buffer: Int = 6,
    onMore: () -> Unit,
) {
    val near by remember {
        derivedStateOf {
            val info = layoutInfo
            val last = info.visibleItemsInfo.lastOrNull()?.index ?: 0
            info.totalItemsCount > 0 && last >= info.totalItemsCount - buffer
        }
    }
    LaunchedEffect(near) { if (near) onMore() }
}
