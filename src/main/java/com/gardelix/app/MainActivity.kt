package com.gardelix.app

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.gardelix.app.data.Realtime
import com.gardelix.app.data.TrackActions
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.auth.SettingsStore
import com.gardelix.app.data.auth.SocialAuth
import com.gardelix.app.data.offline.OfflineStore
import com.gardelix.app.player.PlayerConnection
import com.gardelix.app.push.PushRegistrar
import com.gardelix.app.ui.theme.GardelixTheme
import com.gardelix.app.ui.theme.ThemeMode
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var auth: AuthRepository

    @Inject
    lateinit var player: PlayerConnection

    @Inject
    lateinit var actions: TrackActions

    @Inject
    lateinit var offline: OfflineStore

    @Inject
    lateinit var realtime: Realtime

    @Inject
    lateinit var settings: SettingsStore

    @Inject
    lateinit var social: SocialAuth

    @Inject
    lateinit var push: PushRegistrar

    /** OAuth callbacks (`gardelix://auth`) land here. */
    private val authReturn = MutableStateFlow<Uri?>(null)

    /** A notification tap waiting for the root composable to mount + handle. */
    private val openFromNotification = MutableStateFlow<Intent?>(null)

    /** Held at the root so deep links from new intents can navigate. */
    private var navController: NavHostController? = null

    /**
     * The result is ignored; nothing here depends on whether it was granted.
     */
    private val notificationsPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts with light status-bar icons for a dark background; the effect below replaces this
        // once the theme setting is read.
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT))
        // Notification posting is a runtime permission only from API 33; earlier versions hold it
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationsPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        intent?.data?.let {
            if (it.scheme == "gardelix" && it.host == "auth") authReturn.value = it
        }
        // Cold-start from a push tap: route after the root composable mounts.
        if (savedInstanceState == null) {
            // A recreated activity keeps its launching intent, so without this guard the same push
            // tap would be routed again.
            intent?.takeIf { fromNotification(it) }?.let { openFromNotification.value = it }
        }
        setContent {
            val mode by settings.theme.collectAsStateWithLifecycle()
            // Mirror the resolved theme onto the system bars.
            val darkBars = when (mode) {
                ThemeMode.SYSTEM -> isSystemInDarkTheme()
                ThemeMode.DARK -> true
                ThemeMode.LIGHT -> false
            }
            // Keyed on the resolved darkness, so the bars are restyled only when it flips, not on
            // every recomposition. The next call overwrites the styles, so there is nothing to
            // undo.
            DisposableEffect(darkBars) {
                enableEdgeToEdge(
                    statusBarStyle = if (darkBars) {
                        SystemBarStyle.dark(android.graphics.Color.TRANSPARENT)
                    } else {
                        SystemBarStyle.light(
                            android.graphics.Color.TRANSPARENT,
                            android.graphics.Color.TRANSPARENT,
                        )
                    },
                    navigationBarStyle = if (darkBars) {
                        SystemBarStyle.dark(android.graphics.Color.TRANSPARENT)
                    } else {
                        SystemBarStyle.light(
                            android.graphics.Color.TRANSPARENT,
                            android.graphics.Color.TRANSPARENT,
                        )
                    },
                )
                onDispose { }
            }
            GardelixTheme(themeMode = mode) {
                GardelixApp(
                    auth = auth,
                    player = player,
                    actions = actions,
                    offline = offline,
                    settings = settings,
                    social = social,
                    authReturn = authReturn,
                    openFromNotification = openFromNotification,
                    onNavReady = { navController = it },
                )
            }
        }
    }

    /** A push tap carries one of these extras. */
    private fun fromNotification(intent: Intent): Boolean =
        intent.hasExtra("open_dialog") || intent.hasExtra("open_track") ||
            intent.hasExtra("open_notifications")

    override fun onResume() {
        super.onResume()
        auth.refresh()
        // Runs only between resume and pause, so realtime updates stop while the app is in the
        // background.
        realtime.start()
        push.sync()
    }

    override fun onPause() {
        super.onPause()
        realtime.stop()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val data = intent.data
        // Push extras are checked before the URI, so an intent with both is routed as a
        // notification tap.
        when {
            // Push taps: flag for the root router.
            fromNotification(intent) -> openFromNotification.value = intent
            data != null && data.scheme == "gardelix" && data.host == "auth" -> authReturn.value = data
            // Anything else resolves through the nav graph's declared deep links.
            else -> navController?.handleDeepLink(intent)
        }
    }
}
