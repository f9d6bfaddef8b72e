/*
 * Keeps one Paged state for a list and appends pages to it. loadMore reads the current page, marks
 * loading and fetches page + 1 in the given scope, and refresh clears everything and starts again
 * from the first page. The loading flag is the only guard against overlapping requests.
 */
package com.gardelix.app.ui.common

import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.apiCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Постраничная загрузка в [Paged]: [load] получает номер страницы (с 1) и возвращает
 * элементы и признак «есть ещё». page = 0 — ещё ничего не загружено.
 */
class Pager<T>(
    private val scope: CoroutineScope,
    private val load: suspend (page: Int) -> Pair<List<T>, Boolean>,
) {
    private val _state = MutableStateFlow(Paged<T>())
    val state: StateFlow<Paged<T>> = _state
    private var job: Job? = null

    /** Следующая страница; пропускается, пока идёт загрузка или страниц больше нет. */
    fun loadMore() {
        val s = _state.value
        if (s.loading || !s.hasNext) return
        // Loading is set synchronously, before the launch, so a second call right after this one
        // already sees it and returns.
        _state.value = s.copy(loading = true, error = null)
        job = scope.launch {
            // Example: after pages 1 and 2, s.page is 2 and this asks for 3; a fresh state with
            // page 0 asks for 1.
            val page = s.page + 1
            try {
                val (items, hasNext) = apiCall { load(page) }
                // Uses update rather than a copy of s, so edits made through update() while the
                // request ran are kept.
                _state.update { it.copy(items = it.items + items, page = page, hasNext = hasNext, loading = false) }
            } catch (e: ApiException) {
                // The page number stays, so the next call asks for the same page again.
                _state.update { it.copy(loading = false, error = e.message) }
            }
        }
    }

    /** Сброс и загрузка первой страницы; незавершённый запрос отменяется. */
    fun refresh() {
        // Cancelling first stops a stale request from appending its page to the new list.
        job?.cancel()
        _state.value = Paged()
        loadMore()
    }

    /** Повтор после ошибки: тот же запрос следующей страницы. */
    fun retry() = loadMore()

    /** Правка уже загруженных элементов (после действия над ними). */
    fun update(transform: (List<T>) -> List<T>) {
        // Only items change; page and hasNext stay, so removing items does not shift which page
        // loads next.
        _state.update { it.copy(items = transform(it.items)) }
    }
}
