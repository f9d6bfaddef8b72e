package com.gardelix.app.ui

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import com.gardelix.app.data.TrackActions
import com.gardelix.app.data.api.NotificationOut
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

    val isLoggedIn: Boolean get() = auth.isLoggedIn()

    /** Команды рабочему месту создания (сетка режимов → форма). */
    val workspace = Workspace()

    fun showDialog(dialog: AppDialog) { _dialog.value = dialog }
    fun closeDialog() { _dialog.value = null }

    /** Публичная ссылка на ресурс сайта. */
    fun siteUrl(path: String): String = "https://app.example/$path"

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

    /**
     * Переход к объекту уведомления: диалог, трек (и комментарий к нему), альбом, автор или
     * ссылка — по тому, какой id у цели есть.
     */
    fun handleNotification(n: NotificationOut) {
        val t = n.target
        when {
            t.dialogId != null -> nav.chat(t.dialogId, n.actor?.name.orEmpty())
            t.trackId != null -> nav.track(t.trackId)
            t.albumId != null -> nav.album(t.albumId)
            t.userSlug != null -> nav.user(t.userSlug)
            t.url != null -> nav.openUrl(t.url)
        }
    }

    /** Если не залогинен — отправляет на логин. */
    fun requireLogin(action: () -> Unit) {
        // Without login the action is dropped, not run after logging in.
        if (auth.isLoggedIn()) action() else nav.login()
    }
}
