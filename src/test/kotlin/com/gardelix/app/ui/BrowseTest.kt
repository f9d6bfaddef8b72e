package com.gardelix.app.ui

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.gardelix.app.data.api.GardelixApi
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
import com.gardelix.app.ui.search.SearchTab
import com.gardelix.app.ui.search.SearchViewModel
import com.gardelix.stubs.StubBackend
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home, charts, live feed, search and the playlist/report dialogs, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    private lateinit var backend: StubBackend
    private lateinit var api: GardelixApi
    private lateinit var tokens: TokenStore
    private lateinit var auth: AuthRepository
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()

    @Before fun setUp() {
        backend = StubBackend().start()
        System.setProperty("gardelix.api.url", backend.baseUrl)
        tokens = TokenStore(ctx)
        runBlocking { tokens.clear(); tokens.token.first { it == null } }
        val client = NetworkModule.okHttp(AuthInterceptor(tokens))
        api = NetworkModule.api(client, NetworkModule.json())
        auth = AuthRepository(api, tokens, PushRegistrar(ctx, api, tokens))
    }

    @After fun tearDown() {
        backend.shutdown()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun login() = runBlocking { auth.login("demo@gardelix.test", "demo12345") }

    /** Runs the main looper (viewModelScope) until [get] gives a value. */
    private fun <T : Any> until(get: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    @Test fun homeSectionsWaveAndFollow() {
        val offline = OfflineStore(ctx, api, auth, SettingsStore(ctx), NetworkModule.okHttp(AuthInterceptor(tokens)), NetworkModule.json())
        val guest = HomeViewModel(api, auth, offline)
        val home = until { guest.data.value.dataOrNull }
        assertEquals(5, home.chart.size)
        assertTrue(home.trending.isNotEmpty() && home.fresh.isNotEmpty() && home.genres.isNotEmpty() && home.albums.isNotEmpty())
        assertTrue(home.following.isEmpty())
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

    @Test fun chartGenreAndLiveFeed() {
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
        vm.setQuery("мира")
        vm.setTab(SearchTab.ARTISTS)
        val mira = until { vm.artists.state.value.items.firstOrNull { it.slug == "mira" } }
        vm.follow(mira)
        val followed = until { vm.artists.state.value.items.first { it.id == mira.id }.takeIf { it.isFollowing } }
        assertEquals(mira.followers + 1, followed.followers)
        // A blank query keeps the results of the last search.
        vm.setQuery(" ")
        assertTrue(vm.artists.state.value.items.isNotEmpty())
    }

    @Test fun playlistToggleCreateAndReport() {
        login()
        val track = runBlocking { api.searchTracks("Северное") }.items.single()
        val vm = AppDialogsViewModel(api)
        vm.loadPlaylists(track.id)
        val p = until { vm.playlists.value }.first()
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
