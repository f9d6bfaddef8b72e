package com.gardelix.app.ui.profile

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.gardelix.app.data.TrackActions
import com.gardelix.app.data.auth.AuthInterceptor
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.auth.SettingsStore
import com.gardelix.app.data.auth.TokenStore
import com.gardelix.app.data.offline.OfflineStore
import com.gardelix.app.di.NetworkModule
import com.gardelix.app.player.PlayerConnection
import com.gardelix.app.push.PushRegistrar
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.Navigator
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.componentActivityRule
import com.gardelix.stubs.StubBackend
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Demo's view of another profile, its followers, activity and statistics, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w400dp-h1000dp")
class ProfilesTest {
    private val backend = StubBackend().start().also { System.setProperty("gardelix.api.url", it.baseUrl) }
    private val ctx by lazy { ApplicationProvider.getApplicationContext<Application>() }
    private val tokens by lazy { TokenStore(ctx) }
    private val client by lazy { NetworkModule.okHttp(AuthInterceptor(tokens)) }
    private val api by lazy { NetworkModule.api(client, NetworkModule.json()) }
    private val compose = createAndroidComposeRule<ComponentActivity>()
    @get:Rule val rules: RuleChain = componentActivityRule(compose)

    private val auth by lazy {
        AuthRepository(api, tokens, PushRegistrar(ctx, api, tokens)).also { runBlocking { it.login("demo@gardelix.test", "demo12345") } }
    }

    @After fun stop() = backend.shutdown()

    private fun <T : Any> until(read: () -> T?): T {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(20)
        }
        error("never loaded")
    }

    @Test fun publicProfileTabsUnfollowBlockAndWrite() {
        val offline = OfflineStore(ctx, api, auth, SettingsStore(ctx), client, NetworkModule.json())
        val player = PlayerConnection(ctx, offline)
        val vm = UserViewModel(api)
        lateinit var deps: AppDeps
        compose.setContent {
            val nav = rememberNavController()
            val scope = rememberCoroutineScope()
            deps = remember { AppDeps(Navigator(nav, ctx), player, TrackActions(api, player, offline), auth, offline, SettingsStore(ctx), SnackbarHostState(), scope) }
            CompositionLocalProvider(LocalApp provides deps) {
                NavHost(nav, "user") {
                    composable("user") { UserScreen("mira", vm) }
                    composable("chat/{id}?name={name}") { Text("чат ${it.arguments?.getString("id")}") }
                }
            }
        }
        compose.waitUntil(5_000) { vm.profile.value is Load.Ready }
        compose.onNodeWithText("Альбомы").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Огни").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("подписчика").assertExists()
        compose.onNodeWithText("Вы подписаны").performClick()
        // The header shows the server's new count.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("подписчик").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Подписаться").assertExists()
        compose.onNodeWithContentDescription("Меню").performClick()
        compose.onNodeWithText("Заблокировать").performClick()
        compose.waitUntil(5_000) { (1 to 2) in backend.state.blocks }
        // The test's composition resumes network calls off the main thread, so the chat opens from here.
        runBlocking { startChat(vm, (vm.profile.value as Load.Ready).data, deps) }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("чат", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("чат ${backend.state.dialogs.values.single { setOf(it.a, it.b) == setOf(1, 2) }.id}").assertExists()
    }

    @Test fun followersActivityAndStatistics() {
        auth
        val follows = FollowsViewModel(api)
        follows.load("demo", "followers")
        assertEquals(listOf("oskar"), until { follows.pager.state.value.items.takeIf { it.isNotEmpty() } }.map { it.slug })

        val activity = ActivityViewModel(api)
        activity.load(0)
        assertEquals("oskar", until { (activity.state(0).value as? Load.Ready)?.data }.single().user?.slug)

        val stats = StatisticsViewModel(api)
        stats.load("all")
        assertEquals(2, (until { (stats.stats.value as? Load.Ready)?.data }["top_tracks"] as JsonArray).size)
    }
}
