package com.gardelix.app.ui

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.gardelix.app.RunningApp
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.gardelix.app.data.auth.AuthInterceptor
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.auth.SettingsStore
import com.gardelix.app.data.auth.TokenStore
import com.gardelix.app.data.offline.OfflineStore
import com.gardelix.app.di.NetworkModule
import com.gardelix.app.push.PushRegistrar
import com.gardelix.app.ui.common.dataOrNull
import com.gardelix.app.ui.components.AppDialogsViewModel
import com.gardelix.app.ui.home.FeedViewModel
import com.gardelix.app.ui.home.HomeViewModel
import com.gardelix.app.ui.home.TrackListViewModel
import com.gardelix.app.ui.search.SearchViewModel
import com.gardelix.stubs.StubBackend
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home, charts, live feed, search and the playlist/report dialogs, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    private val backend = StubBackend().start().also { System.setProperty("gardelix.api.url", it.baseUrl) }
    private val app by lazy { ApplicationProvider.getApplicationContext<Application>() }
    private val tokens by lazy { TokenStore(app) }
    private val client by lazy { NetworkModule.okHttp(AuthInterceptor(tokens)) }
    private val api by lazy { NetworkModule.api(client, NetworkModule.json()) }
    private val auth by lazy { AuthRepository(api, tokens, PushRegistrar(app, api, tokens)) }
    private val offline by lazy { OfflineStore(app, api, auth, SettingsStore(app), client, NetworkModule.json()) }
    @get:Rule val compose = createEmptyComposeRule()
    private val running = RunningApp(compose, backend)

    @After fun stop() {
        running.close()
        backend.shutdown()
    }

    private fun login() = runBlocking { auth.login("demo@gardelix.test", "demo12345") }

    /** Runs the main looper (viewModelScope, its clock too for delays) until [get] gives a value. */
    private fun <T : Any> until(get: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    @Test fun homeScreenQuickLinkToChartAndTrackMenu() {
        running.start()
        running.waitFor("Топ недели")
        running.click("Топ-100")
        running.until { compose.onAllNodesWithContentDescription("Перемешать").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("Меню")[0].performClick()
        compose.onNodeWithText("Добавить в плейлист").assertExists()
    }

    @Test fun homeWaveForGuestsAndFollowingAnAuthor() {
        runBlocking { auth.logout() } // the token store outlives a test
        val guest = HomeViewModel(api, auth, offline)
        assertTrue(until { guest.data.value.dataOrNull }.following.isEmpty())
        // A guest's wave is the popular chart.
        assertEquals(backend.state.tracks.values.filter { it.published }.maxBy { it.plays }.id, runBlocking { guest.dailyMix() }.first().id)

        login()
        val vm = HomeViewModel(api, auth, offline)
        val artist = until { vm.data.value.dataOrNull }.authors.first()
        vm.follow(artist)
        val after = until { vm.data.value.dataOrNull?.authors?.first { it.id == artist.id }?.takeIf { it.isFollowing } }
        assertEquals(artist.followers + 1, after.followers)
        assertTrue((1 to artist.id) in backend.state.follows)
    }

    @Test fun genreListAndLiveFeed() {
        val vm = TrackListViewModel(api)
        vm.setup("new", "all", "pop")
        val pop = until { vm.pager.state.value.items.takeIf { it.isNotEmpty() } }
        val server = backend.state.tracks.values.filter { it.published && "pop" in it.genres }.sortedByDescending { it.created }
        assertEquals(server.map { it.id }, pop.map { it.id })

        val feed = FeedViewModel(api)
        feed.comments.loadMore()
        feed.albums.loadMore()
        assertTrue(until { feed.comments.state.value.items.takeIf { it.isNotEmpty() } }.all { it.track.isPublished })
        until { feed.albums.state.value.items.takeIf { it.isNotEmpty() } }
    }

    @Test fun searchTabsGenresAndFollow() {
        login()
        val vm = SearchViewModel(api)
        assertEquals(backend.state.seed.genres.size, until { vm.genres.value.dataOrNull }.size)
        vm.setQuery("ночной")
        assertEquals(listOf(104), until { vm.tracks.state.value.items.takeIf { it.isNotEmpty() } }.map { it.id })
        // A blank query keeps the results of the last search.
        vm.setQuery(" ")
        assertTrue(vm.tracks.state.value.items.isNotEmpty())

        // In the running app, an author is followed from a result row of the Авторы tab.
        running.start()
        running.tab("Поиск")
        compose.onNode(hasSetTextAction()).performTextInput("оскар")
        running.click("Авторы")
        running.waitFor("0 подписчиков")
        running.click("Подписаться")
        running.waitFor("1 подписчик")
        compose.onNodeWithText("Вы подписаны").assertExists()
        assertTrue((1 to 3) in backend.state.follows)
    }

    @Test fun playlistToggleCreateAndReport() {
        login()
        val track = runBlocking { api.searchTracks("Город спит") }.items.single()
        val vm = AppDialogsViewModel(api)
        vm.loadPlaylists(track.id)
        val p = until { vm.playlists.value }.first { it.containsTrack != true }
        assertEquals("Добавлено в «${p.title}»", runBlocking { vm.toggle(p, track) })
        assertTrue(track.id in backend.state.playlists.getValue(p.id).tracks)
        val row = vm.playlists.value!!.first { it.id == p.id }
        assertEquals(true, row.containsTrack)
        runBlocking { vm.toggle(row, track) }
        assertTrue(track.id !in backend.state.playlists.getValue(p.id).tracks)

        runBlocking { vm.create("Вечер", track) }
        assertTrue(backend.state.playlists.values.any { it.title == "Вечер" && track.id in it.tracks })

        vm.loadReasons()
        val reason = until { vm.reasons.value.firstOrNull() }
        assertEquals("Жалоба отправлена, спасибо", runBlocking { vm.report("track", track.id, reason.key, " spam ") })
        assertEquals("spam", backend.state.reports.single().second.text)
    }
}
