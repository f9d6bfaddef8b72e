package com.gardelix.app.ui.settings

import com.gardelix.app.data.api.AuthorOut
import com.gardelix.app.ui.AppDeps

import kotlinx.coroutines.CoroutineScope

/** Unblocks an author and shows the server message, or a default one when there is none. */
internal class SettingsUnblockAction(
    private val vm: SettingsViewModel,
    private val author: AuthorOut,
    private val app: AppDeps,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // Only null falls back to the default text; any non-null string, even empty, is shown
        // unchanged.
        toast(app, vm.unblock(author) ?: "Разблокирован")
    }
}
