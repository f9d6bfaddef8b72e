/*
 * Hosts the whole app UI in one activity: injected repositories and the player go into a Compose
 * root that builds the navigation graph, bottom chrome, full-screen player overlay and snackbar.
 * Launch and new intents are sorted three ways. Sign-in return URIs and push-tap intents are put
 * into state flows that the root's effects consume and then clear. Other links go to the nav
 * controller that the root reports back to the activity. The theme setting drives both the
 * composed theme and the system bar styling. Resuming refreshes auth in the background, starts
 * realtime and syncs push registration, and pausing stops realtime.
 */
package com.gardelix.app

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import com.gardelix.app.data.Realtime
import com.gardelix.app.data.TrackActions
import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.auth.SettingsStore
import com.gardelix.app.data.auth.SocialAuth
import com.gardelix.app.data.offline.OfflineStore
import com.gardelix.app.player.PlayerConnection
import com.gardelix.app.push.ChatNotifier
import com.gardelix.app.push.PushRegistrar
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.Navigator
import com.gardelix.app.ui.components.AppDialogs
import com.gardelix.app.ui.login.LoginScreen
import com.gardelix.app.ui.player.FullPlayer
import com.gardelix.app.ui.player.MiniPlayer
import com.gardelix.app.ui.shell.BottomBar
import com.gardelix.app.ui.theme.GardelixTheme
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.ThemeMode
import androidx.lifecycle.lifecycleScope
import com.gardelix.app.ui.blog.BlogPostScreen
import com.gardelix.app.ui.blog.BlogScreen
import com.gardelix.app.ui.create.TasksScreen
import com.gardelix.app.ui.create.WorkspaceScreen
import com.gardelix.app.ui.game.GameScreen
import com.gardelix.app.ui.home.ChartScreen
import com.gardelix.app.ui.home.HomeScreen
import com.gardelix.app.ui.home.LiveFeedScreen
import com.gardelix.app.ui.home.GenreScreen
import com.gardelix.app.ui.library.LibraryScreen
import com.gardelix.app.ui.messages.ChatScreen
import com.gardelix.app.ui.messages.DialogsScreen
import com.gardelix.app.ui.messages.NotificationsScreen
import com.gardelix.app.ui.music.AlbumScreen
import com.gardelix.app.ui.music.PlaylistScreen
import com.gardelix.app.ui.music.TrackDetailScreen
import com.gardelix.app.ui.offline.OfflineScreen
import com.gardelix.app.ui.profile.ActivityScreen
import com.gardelix.app.ui.profile.FollowsScreen
import com.gardelix.app.ui.profile.ProfileScreen
import com.gardelix.app.ui.profile.StatisticsScreen
import com.gardelix.app.ui.profile.UserScreen
import com.gardelix.app.ui.search.SearchScreen
import com.gardelix.app.ui.settings.SettingsScreen
import com.gardelix.app.ui.wallet.WalletScreen
import kotlinx.coroutines.launch
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.delay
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
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity is started. The result callback is empty, so a grant or a denial changes
     * nothing here.
     */
    private val notificationsPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets an initial dark, transparent status bar before any content exists. The effect
        // inside setContent replaces it once the theme setting is known.
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationsPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        intent?.data?.let {
            if (it.scheme == "gardelix" && it.host == "auth") authReturn.value = it
        }
        // Cold-start from a push tap: route after the root composable mounts.
        if (savedInstanceState == null) {
            // Skipped when state is restored, because a recreated activity keeps its original
            // intent and would otherwise route the same push tap again.
            intent?.takeIf { fromNotification(it) }?.let { openFromNotification.value = it }
        }
        setContent {
            // The theme mode is collected as state, so changing the setting recomposes both the
            // bar styling below and the theme wrapper.
            val mode by settings.theme.collectAsStateWithLifecycle()
            // Mirror the resolved theme onto the system bars.
            val darkBars = when (mode) {
                // System mode follows the device's dark setting, which is read again when the
                // configuration changes.
                ThemeMode.SYSTEM -> isSystemInDarkTheme()
                ThemeMode.DARK -> true
                ThemeMode.LIGHT -> false
            }
            // Keyed on the resolved darkness, so enableEdgeToEdge runs again only when the bars
            // must switch between dark and light. The light style uses transparent scrims in both
            // slots. Nothing needs undoing, so onDispose is empty.
            DisposableEffect(darkBars) {
                enableEdgeToEdge(
                    statusBarStyle = if (darkBars) {
                        SystemBarStyle.dark(Color.TRANSPARENT)
                    } else {
                        SystemBarStyle.light(
                            Color.TRANSPARENT,
                            Color.TRANSPARENT,
                        )
                    },
                    navigationBarStyle = if (darkBars) {
                        SystemBarStyle.dark(Color.TRANSPARENT)
                    } else {
                        SystemBarStyle.light(
                            Color.TRANSPARENT,
                            Color.TRANSPARENT,
                        )
                    },
                )
                onDispose { }
            }
            GardelixTheme(themeMode = mode) {
                // onNav hands the root's nav controller back to the activity so that onNewIntent
                // can route deep links through it.
                GardelixRoot(
                    auth = auth,
                    player = player,
                    actions = actions,
                    offline = offline,
                    settings = settings,
                    social = social,
                    authReturn = authReturn,
                    openFromNotification = openFromNotification,
                    onNav = { navController = it },
                )
            }
        }
    }

    /** A push tap carries one of these extras. */
    private fun fromNotification(intent: Intent): Boolean =
        intent.hasExtra(ChatNotifier.EXTRA_DIALOG) || intent.hasExtra(ChatNotifier.EXTRA_TRACK) ||
            intent.hasExtra(ChatNotifier.EXTRA_NOTIFICATIONS)

    /**
     * The refresh is launched without waiting, so realtime.start and push.sync run before it
     * finishes. runCatching discards any failure, so an error while refreshing never reaches the
     * UI.
     */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch { runCatching { auth.refresh() } }
        realtime.start()
        push.sync()
    }

    override fun onPause() {
        super.onPause()
        // Paired with start in onResume, so the realtime connection runs only while the activity
        // is in the foreground.
        realtime.stop()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val data = intent.data
        when {
            // Push taps: flag for the root router.
            fromNotification(intent) -> openFromNotification.value = intent
            data != null && data.scheme == "gardelix" && data.host == "auth" -> authReturn.value = data
            // Anything else resolves through the nav graph's declared deep links.
            else -> navController?.handleDeepLink(intent)
        }
    }
}

/**
 * Builds the app shell around a single nav controller and exposes shared dependencies through
 * LocalApp. It consumes the activity's two pending-event flows, reacts to sign-out and layers the
 * full player, dialogs and snackbar above the navigation content.
 */
@Composable
fun GardelixRoot(
    auth: AuthRepository,
    player: PlayerConnection,
    actions: TrackActions,
    offline: OfflineStore,
    settings: SettingsStore,
    social: SocialAuth,
    authReturn: MutableStateFlow<Uri?>,
    openFromNotification: MutableStateFlow<Intent?>,
    onNav: (NavHostController) -> Unit,
) {
    val nav = rememberNavController()
    // Reports the controller once per controller instance rather than on every recomposition.
    LaunchedEffect(nav) { onNav(nav) }
    val context = LocalContext.current
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // AppDeps is created once and keeps the nav controller, context, snackbar state and coroutine
    // scope captured on the first composition.
    val app = remember {
        AppDeps(Navigator(nav, context), player, actions, auth, offline, settings, snackbar, scope)
    }

    val backStack by nav.currentBackStackEntryAsState()
    // route is the destination's declared pattern, such as "chat/{id}?name={name}", not the
    // filled-in path. The chrome check below relies on this.
    val route = backStack?.destination?.route

    val playerState by player.state.collectAsStateWithLifecycle()
    var fullPlayer by remember { mutableStateOf(false) }

    // Both collectors live as long as the root composable, and each emitted error message is shown
    // through app.toast.
    LaunchedEffect(Unit) { actions.errors.collect { app.toast(it) } }
    LaunchedEffect(Unit) { player.errors.collect { app.toast(it) } }

    // Возврат из браузера после соцвхода.
    val returned by authReturn.collectAsStateWithLifecycle()
    LaunchedEffect(returned) {
        // Null means no browser return is pending. This is also what the effect sees after the
        // value has been cleared.
        val uri = returned ?: return@LaunchedEffect
        try {
            val me = social.finishBrowser(uri)
            app.toast("Вы вошли как ${me.name}")
            // popUpTo(0) clears the whole back stack. A user whose email is verified lands on
            // home, and an unverified one is sent to login.
            nav.navigate(if (me.emailVerified) "home" else "login") { popUpTo(0) }
        } catch (e: ApiException) {
            app.toast(e.message)
        }
        // Cleared so the same return URI is handled only once. Not before the sign-in: the clear
        // restarts this effect, which cancels it at its next suspension (the exchange call).
        authReturn.value = null
    }

    // Открытие из уведомления: ждём, пока у nav появится запись в стеке, затем переходим.
    val opened by openFromNotification.collectAsStateWithLifecycle()
    LaunchedEffect(opened) {
        val intent = opened ?: return@LaunchedEffect
        // Polls every 50 ms until the NavHost has set its graph and pushed the start destination.
        // Navigating earlier would have no graph to resolve against.
        while (nav.currentBackStackEntry == null) delay(50)
        // Cleared so the same intent is handled only once and a later one is seen as a new value.
        // Not before the wait: the clear restarts this effect, which cancels it at its next
        // suspension, and nothing below suspends.
        openFromNotification.value = null
        // Missing extras read as 0, so the checks give priority to dialog, then track, then the
        // notifications list. For example, an intent with only EXTRA_TRACK = 42 gives dialog 0 and
        // track 42 and opens the track screen. An intent with only EXTRA_NOTIFICATIONS gives 0 for
        // both and opens notifications.
        val dialog = intent.getIntExtra(ChatNotifier.EXTRA_DIALOG, 0)
        val track = intent.getIntExtra(ChatNotifier.EXTRA_TRACK, 0)
        if (dialog > 0) {
            // A missing name extra becomes an empty string.
            app.nav.chat(dialog, intent.getStringExtra(ChatNotifier.EXTRA_NAME) ?: "")
        } else if (track > 0) {
            app.nav.track(track)
        } else {
            app.nav.notifications()
        }
    }

    // Токен пропал после того, как был — значит, выход из аккаунта.
    val token by auth.token.collectAsStateWithLifecycle()
    // Starts at the current token, so a first composition with no token does not count as a
    // sign-out.
    var previousToken by remember { mutableStateOf(token) }
    LaunchedEffect(token) {
        // Only a non-null to null change reacts. For example, "abc" to null shows the toast and
        // resets to home, while null to "abc" after signing in only updates previousToken.
        if (previousToken != null && token == null) {
            app.toast("Вы вышли из аккаунта")
            nav.navigate("home") { popUpTo(0) }
        }
        previousToken = token
    }

    // Matches login exactly and every chat destination through its pattern prefix. Other routes,
    // including "create/{mode}", keep the bottom bar.
    val hideChrome = route == "login" || route?.startsWith("chat/") == true

    // Every screen under this provider reads the same AppDeps through LocalApp.
    CompositionLocalProvider(LocalApp provides app) {
        Box(Modifier.fillMaxSize().background(Sb.colors.background)) {
            Scaffold(
                bottomBar = {
                    if (!hideChrome) {
                        Column {
                            // The mini player appears only while the player state holds a track,
                            // stacked above the bottom bar.
                            if (playerState.track != null) {
                                MiniPlayer(onOpen = { fullPlayer = true })
                            }
                            BottomBar(current = route)
                        }
                    }
                },
                containerColor = Sb.colors.background,
            ) { padding ->
                NavHost(navController = nav, startDestination = "home", modifier = Modifier.padding(padding)) {
                    composable("home") { HomeScreen() }
                    composable("search") { SearchScreen() }
                    composable("create") { WorkspaceScreen() }
                    composable("library") { LibraryScreen() }
                    composable("profile") { ProfileScreen() }

                    // Closing the login screen just pops back to whatever was beneath it.
                    composable("login") { LoginScreen(onClose = { nav.popBackStack() }) }

                    composable(
                        "track/{id}",
                        arguments = listOf(navArgument("id") { type = NavType.IntType }),
                    ) {
                        // The id is parsed as an int by the argument declaration. 0 is used if the
                        // bundle has no value.
                        val id = it.arguments?.getInt("id") ?: 0
                        TrackDetailScreen(id)
                    }
                    // Arguments without a declared type arrive as strings. A missing slug becomes
                    // an empty string.
                    composable("user/{slug}") {
                        UserScreen(slug = it.arguments?.getString("slug") ?: "")
                    }
                    composable(
                        "album/{id}",
                        arguments = listOf(navArgument("id") { type = NavType.IntType }),
                    ) {
                        AlbumScreen(albumId = it.arguments?.getInt("id") ?: 0)
                    }
                    composable(
                        "playlist/{id}",
                        arguments = listOf(navArgument("id") { type = NavType.IntType }),
                    ) {
                        PlaylistScreen(playlistId = it.arguments?.getInt("id") ?: 0)
                    }
                    // name is an optional query argument that defaults to empty. It is URI-decoded
                    // and falls back to the slug when blank. For example, "genre/jazz" gives name
                    // "" and then "jazz".
                    composable(
                        "genre/{slug}?name={name}",
                        arguments = listOf(navArgument("name") { defaultValue = "" }),
                    ) {
                        val slug = it.arguments?.getString("slug") ?: ""
                        val name = Uri.decode(it.arguments?.getString("name").orEmpty()).ifBlank { slug }
                        GenreScreen(slug = slug, name = name)
                    }
                    composable("chart/{sort}") {
                        // "trending" is used only if the sort argument is absent from the bundle.
                        ChartScreen(sort = it.arguments?.getString("sort") ?: "trending")
                    }
                    composable("follows/{slug}/{kind}") {
                        // kind falls back to "followers" when absent.
                        FollowsScreen(
                            slug = it.arguments?.getString("slug") ?: "",
                            kind = it.arguments?.getString("kind") ?: "followers",
                        )
                    }

                    composable("feed") { LiveFeedScreen() }
                    composable("dialogs") { DialogsScreen() }
                    composable(
                        "chat/{id}?name={name}",
                        arguments = listOf(
                            navArgument("id") { type = NavType.IntType },
                            navArgument("name") { defaultValue = "" },
                        ),
                    ) {
                        val id = it.arguments?.getInt("id") ?: 0
                        // Decoded like the genre name, but a blank chat name stays blank instead
                        // of falling back.
                        val name = Uri.decode(it.arguments?.getString("name").orEmpty())
                        ChatScreen(dialogId = id, name = name)
                    }

                    composable("notifications") { NotificationsScreen() }

                    composable("game") { GameScreen() }

                    composable(
                        "wallet",
                        // Диплинк gardelix://wallet открывает этот экран.
                        deepLinks = listOf(navDeepLink { uriPattern = "gardelix://wallet" }),
                    ) { WalletScreen() }

                    composable("settings") { SettingsScreen() }

                    composable("statistics") { StatisticsScreen() }
                    composable("activity") { ActivityScreen() }
                    composable("create/{mode}") {
                        // The plain "create" route calls the screen without a mode. This path form
                        // passes its mode, with "track" as the fallback.
                        WorkspaceScreen(mode = it.arguments?.getString("mode") ?: "track")
                    }
                    composable("tasks") { TasksScreen() }
                    composable("blog") { BlogScreen() }
                    composable("offline") { OfflineScreen() }
                    composable(
                        "blog/{id}",
                        arguments = listOf(navArgument("id") { type = NavType.IntType }),
                    ) { BlogPostScreen() }
                }
            }

            // Полноэкранный плеер поверх всего.
            AnimatedVisibility(
                visible = fullPlayer && playerState.track != null,
                enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
                exit = slideOutVertically(targetOffsetY = { it }) + fadeOut(),
            ) {
                // Composed only inside the overlay, so while it is visible, back closes the player
                // instead of popping the nav stack.
                BackHandler { fullPlayer = false }
                FullPlayer(onClose = { fullPlayer = false })
            }

            // Drawn after the player overlay, so dialogs appear above it.
            AppDialogs()

            // Displays the same snackbar state that was given to AppDeps. It is last in the Box so
            // it draws above everything, centered at the top just below the status bar.
            SnackbarHost(
                snackbar,
                Modifier.align(Alignment.TopCenter).statusBarsPadding().padding(top = 8.dp),
            )
        }
    }
}
