package com.gardelix.app.ui.common

/** Load state of a single value. */
sealed interface Load<out T> {
    /**
     * Typed Nothing, with out T, so it fits any Load<T>.
     */
    data object Loading : Load<Nothing>
    data class Ready<T>(val data: T) : Load<T>
    data class Error(val message: String) : Load<Nothing>
}
