/*
 * Lazy-list error entry that shows the message with a retry action bound to the view model's
 * history retry.
 */
package com.gardelix.app.ui.create

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.gardelix.app.ui.components.ErrorState

@Composable
internal fun LazyItemScope.TasksHistoryErrorItem(message: String, vm: CreateViewModel) {
    ErrorState(message, vm.history::retry)
}
