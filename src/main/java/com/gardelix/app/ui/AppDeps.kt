package com.gardelix.app.ui

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import com.gardelix.app.data.TrackActions
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.auth.SettingsStore
import com.gardelix.app.data.offline.OfflineStore
import com.gardelix.app.player.PlayerConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Единые зависимости/событийные сервисы:
 * навигация, плеер, действия, диалоги, тосты. Доступны из любого экрана через
 * [LocalApp] — не нужно прокидывать callbacks по дереву.
 */
class AppDeps(
    val nav: Navigator,
    val player: PlayerConnection,
    val actions: TrackActions,
    val auth: AuthRepository,
    val offline: OfflineStore,
    val settings: SettingsStore,
    val snackbar: SnackbarHostState,
    private val scope: CoroutineScope,
) {
    // ===== модалки =====
    private val _dialog = MutableStateFlow<AppDialog?>(null)
    /**
     * Single slot: showing a dialog replaces whichever one is open.
     */
    val dialog: StateFlow<AppDialog?> = _dialog

    fun isLoggedIn(): Boolean = auth.isLoggedIn()

    fun showDialog(dialog: AppDialog) { _dialog.value = dialog }
    fun closeDialog() { _dialog.value = null }

    /** Публичная ссылка на ресурс сайта. */
    fun siteUrl(path: String): String =
        "https://app.example/api/v1/".removeSuffix("api/v1/") + path

    /**
     * showSnackbar suspends until dismissed, so it runs in scope. Messages over 80 characters get
     * a dismiss button and long duration.
     */
    fun toast(message: String) {
        scope.launch {
            snackbar.showSnackbar(
                message,
                withDismissAction = message.length > 80,
                duration = if (message.length > 80) SnackbarDuration.Long else SnackbarDuration.Short,
            )
        }
    }

    /** Если не залогинен — отправляет на логин. */
    fun requireLogin(action: () -> Unit) {
        // Without login the action is dropped, not run after logging in.
        if (auth.isLoggedIn()) action() else nav.login()
    }
}
