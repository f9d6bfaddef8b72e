package com.gardelix.app.ui.common

/**
 * Состояние постраничной ленты.
 * - isInitialLoading: первый запрос, когда ещё нет ни одного элемента -> показать состояние загрузки.
 * - isEmpty: страница пришла пустой и это конец -> пустое состояние.
 */
data class Paged<T>(
    val items: List<T> = emptyList(),
    val page: Int = 0,
    val hasNext: Boolean = true,
    val loading: Boolean = false,
    val error: String? = null,
) {
    val isInitialLoading: Boolean get() = loading && items.isEmpty()
    /**
     * An error on an empty, exhausted list shows the error rather than the empty state.
     */
    val isEmpty: Boolean get() = !loading && !hasNext && items.isEmpty() && error == null
}
