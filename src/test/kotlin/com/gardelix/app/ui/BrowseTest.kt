/*
 * Drives the home screen, the charts, the live feed, search and the playlist and report dialogs.
 * Some tests call the ViewModels directly over a real NetworkModule stack, and others drive
 * RunningApp. The network objects are lazy and share one TokenStore and one OkHttpClient, so the
 * direct calls and the offline store use the same session. until advances the main looper's clock
 * in 20 ms steps, so delayed work such as the search debounce runs. Tests add tracks and albums to
 * backend.state and check server-side effects there.
 */
package com.gardelix.app.ui

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.gardelix.app.RunningApp
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.gardelix.app.data.api.TrackOut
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
import com.gardelix.stubs.Album
import com.gardelix.stubs.StubBackend
import com.gardelix.stubs.Track
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
    /**
     * Lazy, so nothing is built until a test first needs it, inside the running Robolectric
     * environment.
     */
    private val app by lazy { ApplicationProvider.getApplicationContext<Application>() }
    private val tokens by lazy { TokenStore(app) }
    private val client by lazy { NetworkModule.okHttp(AuthInterceptor(tokens)) }
    private val api by lazy { NetworkModule.api(client, NetworkModule.json()) }
    private val auth by lazy { AuthRepository(api, tokens, PushRegistrar(app, api, tokens)) }
    /**
     * The offline store gets the same client and auth as the direct calls, so it reads with the
     * logged-in session.
     */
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
            // idleFor also moves the looper clock on by 20 ms, so coroutines waiting in delay get
            // to run; plain idle would leave them waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /**
     * Returns a Boolean instead of asserting, so it can be polled by until or negated.
     */
    private fun shows(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    /** Clicks a home quick link; [sideways] scrolls their row to its end first. */
    private fun quickLink(label: String, sideways: Boolean = false) {
        // Brings the quick-link row into view; it is found through the "Топ-100" link it contains.
        running.scrollTo("Топ-100")
        // Finds the horizontally scrollable row that holds "Топ-100" and scrolls it 1000 px right
        // to reach links past the screen edge.
        if (sideways) compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange) and hasAnyDescendant(hasText("Топ-100")))
            .performSemanticsAction(SemanticsActions.ScrollBy) { it(1000f, 0f) }
        running.click(label)
    }

    /** Opens a chart from its quick link, waits for its title and tracks, and goes back. */
    private fun chart(link: String, title: String, sideways: Boolean = false) {
        quickLink(link, sideways)
        // A chart counts as open once both the shuffle button and its title show.
        running.until { shows(hasContentDescription("Перемешать")) && shows(hasText(title)) }
        running.back()
    }

    @Test fun homeScreenQuickLinkToChartAndTrackMenu() {
        // Logging out first makes this a guest session even if a token was left by an earlier
        // test.
        runBlocking { auth.logout() } // a guest: the token store outlives a test
        running.playback()
        running.start()
        // Each home section in turn, with an item of the genres, albums and authors.
        for (s in listOf("Топ недели", "В тренде", "Новинки", "Жанры", "Поп", "Новые альбомы", "Огни", "Авторы", "2 подписчика")) running.waitFor(s)
        chart("Тренды", "В тренде")
        chart("Новое", "Новинки")
        quickLink("Топ-100")
        running.until { shows(hasContentDescription("Перемешать")) }
        fun menu(item: String) {
            // Index 0 is the first row's menu button, so every menu action applies to the same
            // track.
            compose.onAllNodesWithContentDescription("Меню")[0].performClick()
            running.click(item)
        }
        // The first row's menu: share its link, open the track, open its author.
        menu("Поделиться")
        // Sharing starts a chooser wrapping the real share intent, which is read from
        // EXTRA_INTENT.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        assertEquals("Северное сияние — https://app.example/track/101/",
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        menu("Открыть трек")
        running.waitFor("Очень атмосферно!")
        running.back()
        menu("Автор: Мира Лис")
        running.waitFor("Пишу электронику и поп")
        running.back()
        // A guest who adds to a playlist signs in first; the password shows and hides.
        menu("Добавить в плейлист")
        // The password field is the text field whose text includes the "Пароль" label.
        val password = hasSetTextAction() and hasText("Пароль")
        running.until { shows(password) }
        compose.onNode(password).performTextInput("secret123")
        // While masked, the field's text does not contain the typed value.
        assertFalse(shows(password and hasText("secret123")))
        // The visibility toggle is the clickable node inside the password field.
        val eye = compose.onNode(hasClickAction() and hasAnyAncestor(password))
        eye.performClick()
        assertTrue(shows(password and hasText("secret123")))
        eye.performClick()
        assertFalse(shows(password and hasText("secret123")))
        running.back()

        // Period tabs: a month adds the older «Ночной джаз»; all time pages past the first 20.
        running.click("Месяц")
        running.waitFor("Ночной джаз")
        // Adds 20 tracks by author 4, each with a fresh id from next(), so all time needs more
        // than one page.
        val bulk = synchronized(backend.state) { (1..20).map { Track(backend.state.next(), 4, "Пачка $it").also { t -> backend.state.tracks[t.id] = t } } }
        running.click("Всё время")
        running.waitFor("Пачка 20")
        // Shuffle plays the whole loaded chart in a new order.
        compose.onAllNodesWithContentDescription("Перемешать")[0].performClick()
        // The loaded chart: the seeded tracks in chart order, then the 20 bulk tracks.
        val chart = listOf(101, 104, 105, 107, 102, 103, 106) + bulk.map { it.id }
        val queue = running.activity.player.state.value.queue.map { it.id }
        assertEquals(chart.toSet(), queue.toSet())
        // Same tracks as the chart, in a different order.
        assertNotEquals(chart, queue)
        // Playback starts on one of the chart's tracks.
        assertTrue(running.activity.player.state.value.trackId in chart)
        running.back()
        // The random chart's link sits at the far end of the row, so it needs the sideways scroll.
        chart("Случайные", "Случайные треки", sideways = true)
    }

    @Test fun homeCardsRefreshWaveAndLiveFeed() {
        running.playback()
        running.start(user = "demo")
        // My wave, signed in, plays the daily mix: no own track, the liked genres first.
        val player = running.activity.player
        running.click("Моя волна")
        running.until { player.state.value.track != null }
        val wave = player.state.value.queue.map { it.id }
        // Six tracks, with 101 and 104 as the first two.
        assertEquals(setOf(101, 102, 103, 104, 105, 106), wave.toSet())
        assertEquals(setOf(101, 104), wave.take(2).toSet())
        // Playback starts at the head of the wave's queue.
        assertEquals(wave.first(), player.state.value.trackId)

        // The followed authors' section, then a pull reloads the sections with a new track.
        running.waitFor("Из ваших подписок")
        // The home list is the only vertically scrollable node; scrolling 10 000 px up puts it at
        // its top, so the swipe below counts as a pull.
        val home = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        home.performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, -10_000f) }
        compose.waitForIdle()
        // Created now, so the new track sorts into the newest sections after the reload.
        synchronized(backend.state) { Track(backend.state.next(), 3, "Свежая песня", created = System.currentTimeMillis()).also { backend.state.tracks[it.id] = it } }
        // A 600 ms swipe down over nearly the full height.
        home.performTouchInput { swipeDown(startY = top + 10f, endY = bottom - 10f, durationMillis = 600) }
        running.waitFor("Свежая песня")

        // Cards open the track, the genre and the album.
        running.click("Свежая песня")
        running.waitFor("Комментариев пока нет")
        running.back()
        running.click("Поп")
        running.waitFor("Популярное")
        running.waitFor("Первый трек")
        // The genre page lists pop tracks only; this track is not one of them.
        compose.onNodeWithText("Тёплый бит").assertDoesNotExist()
        running.back()
        running.click("Огни")
        running.waitFor("Первый альбом Миры")
        running.back()

        // Live feed: a comment opens its track (reposted there and back), its author opens the profile.
        quickLink("Живая лента", sideways = true)
        running.waitFor("Спасибо!")
        // OnClick is invoked through semantics, with no touch, on the clickable node that holds
        // the comment text.
        compose.onNode(hasText("Спасибо!") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        running.waitFor("Комментарии · 2")
        // The backend's reposts map for track 101, captured once and read again as the backend
        // changes it.
        val reposts = synchronized(backend.state) { backend.state.tracks.getValue(101).reposts }
        // The repost button shows the count 0; a click adds user 1's repost, and a second click on
        // 1 removes it.
        compose.onNode(hasText("0") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        running.until { synchronized(backend.state) { reposts.keys == setOf(1) } }
        running.until { shows(hasText("1") and hasClickAction()) }
        compose.onNode(hasText("1") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        running.until { synchronized(backend.state) { reposts.isEmpty() } }
        running.back()
        running.click("Мира Лис")
        running.waitFor("Пишу электронику и поп")
        running.back()
        // Signed in, the feed has the followed authors' tracks (Мира's, not Оскар's).
        running.click("Подписки")
        running.waitFor("Треки из ваших подписок")
        running.waitFor("Город спит")
        // Only followed authors' tracks are listed.
        compose.onNodeWithText("Гаражный рассвет").assertDoesNotExist()
    }

    @Test fun homeWaveForGuestsAndFollowingAnAuthor() {
        runBlocking { auth.logout() } // the token store outlives a test
        // The offline copy of the wave, as a sync leaves it.
        val cached = runBlocking { api.tracks(sort = "new", size = 2) }.items
        File(app.filesDir, "offline/wave.json").apply { parentFile!!.mkdirs() }
            .writeText(NetworkModule.json().encodeToString(ListSerializer(TrackOut.serializer()), cached))
        val guest = HomeViewModel(api, auth, offline)
        // A guest follows nobody.
        assertTrue(until { guest.data.value.dataOrNull }.following.isEmpty())
        // A guest's wave is the popular chart.
        assertEquals(backend.state.tracks.values.filter { it.published }.maxBy { it.plays }.id, runBlocking { guest.dailyMix() }.first().id)

        login()
        val vm = HomeViewModel(api, auth, offline)
        val artist = until { vm.data.value.dataOrNull }.authors.first()
        vm.follow(artist)
        // Polls until the reloaded author shows as followed.
        val after = until { vm.data.value.dataOrNull?.authors?.first { it.id == artist.id }?.takeIf { it.isFollowing } }
        // The follower count rises by exactly one.
        assertEquals(artist.followers + 1, after.followers)
        // The backend records user 1 following this author.
        assertTrue((1 to artist.id) in backend.state.follows)
        // With the backend out of reach, the wave is the offline copy.
        backend.shutdown()
        assertEquals(cached.map { it.id }, runBlocking { vm.dailyMix() }.map { it.id })
    }

    @Test fun genreListAndLiveFeed() {
        val vm = TrackListViewModel(api)
        // The expected list is built below from backend.state: published pop tracks, newest first.
        vm.setup("new", "all", "pop")
        val pop = until { vm.pager.state.value.items.takeIf { it.isNotEmpty() } }
        val server = backend.state.tracks.values.filter { it.published && "pop" in it.genres }.sortedByDescending { it.created }
        assertEquals(server.map { it.id }, pop.map { it.id })

        val feed = FeedViewModel(api)
        feed.comments.loadMore()
        feed.albums.loadMore()
        // The feed only lists comments on published tracks.
        assertTrue(until { feed.comments.state.value.items.takeIf { it.isNotEmpty() } }.all { it.track.isPublished })
        // The seeded albums 201 and 202 head the albums feed.
        assertEquals(listOf(201, 202), until { feed.albums.state.value.items.takeIf { it.isNotEmpty() } }.map { it.id })
    }

    @Test fun searchTabsGenresAndFollow() {
        login()
        val vm = SearchViewModel(api)
        // One genre per seeded genre.
        assertEquals(backend.state.seed.genres.size, until { vm.genres.value.dataOrNull }.size)
        vm.setQuery("ночной")
        assertEquals(listOf(104), until { vm.tracks.state.value.items.takeIf { it.isNotEmpty() } }.map { it.id })
        // A blank query keeps the results of the last search, past the search's debounce.
        vm.setQuery(" ")
        // One second on the looper clock is past the debounce, so any search the blank query could
        // start would have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(104), vm.tracks.state.value.items.map { it.id })
        // The next page goes on with the last search, whatever the field holds now.
        synchronized(backend.state) { (1..25).forEach { Track(backend.state.next(), 4, "Запись $it").also { t -> backend.state.tracks[t.id] = t } } }
        vm.setQuery("запись")
        // The first page holds 20 of the 25.
        until { vm.tracks.state.value.items.takeIf { it.size == 20 } }
        vm.setQuery(" ")
        vm.tracks.loadMore()
        // Page 2 brings the rest: 20 + 5 = 25, for "запись" even though the field now holds a
        // blank.
        assertEquals(25, until { vm.tracks.state.value.takeIf { it.page == 2 } }.items.size)

        // In the running app, an author is followed from a result row of the Авторы tab.
        running.start()
        running.tab("Поиск")
        compose.onNode(hasSetTextAction()).performTextInput("оскар")
        running.click("Авторы")
        // The author starts with no followers.
        running.waitFor("0 подписчиков")
        running.click("Подписаться")
        running.waitFor("1 подписчик")
        compose.onNodeWithText("Вы подписаны").assertExists()
        // User 1 now follows author 3.
        assertTrue((1 to 3) in backend.state.follows)
        // The artist's row opens the profile.
        running.click("Оскар Волн")
        running.waitFor("Гаражный рассвет")
        running.back()
        // The albums tab of another query.
        compose.onNode(hasSetTextAction()).performTextReplacement("гараж")
        running.click("Альбомы")
        // Only the album matching "гараж" shows, with its author and track count.
        running.waitFor("Оскар Волн · 2 трека")
        compose.onNodeWithText("Огни").assertDoesNotExist()
        // Album results page on as the grid scrolls; a failed search says so and is retried.
        synchronized(backend.state) { (1..25).forEach { Album(backend.state.next(), 4, "Сборник $it").also { a -> backend.state.albums[a.id] = a } } }
        compose.onNode(hasSetTextAction()).performTextReplacement("сборник")
        running.waitFor("Сборник 25")
        // The error text must show while the block runs; the retry click comes after it returns.
        running.failing("search/albums") {
            compose.onNode(hasSetTextAction()).performTextReplacement("огни")
            running.waitFor("Ошибка сервера (500)")
        }
        running.click("Повторить")
        running.waitFor("Огни")
        // A blank query shows the genres; a tile opens its genre.
        compose.onNode(hasSetTextAction()).performTextReplacement("")
        running.click("Джаз")
        running.waitFor("Популярное")
        running.waitFor("Ночной джаз")
    }

    @Test fun playlistToggleCreateAndReport() {
        login()
        val track = runBlocking { api.searchTracks("Город спит") }.items.single()
        val vm = AppDialogsViewModel(api)
        vm.loadPlaylists(track.id)
        // The first playlist that doesn't hold the track yet; a null containsTrack also counts.
        val p = until { vm.playlists.value }.first { it.containsTrack != true }
        assertEquals("Добавлено в «${p.title}»", runBlocking { vm.toggle(p, track) })
        assertTrue(track.id in backend.state.playlists.getValue(p.id).tracks)
        // The row is read again from the list, which now marks the playlist as holding the track.
        val row = vm.playlists.value!!.first { it.id == p.id }
        assertEquals(true, row.containsTrack)
        runBlocking { vm.toggle(row, track) }
        // Toggling the row again removes the track on the backend.
        assertTrue(track.id !in backend.state.playlists.getValue(p.id).tracks)

        runBlocking { vm.create("Вечер", track) }
        // Creating a playlist with a track adds that track to it.
        assertTrue(backend.state.playlists.values.any { it.title == "Вечер" && track.id in it.tracks })

        vm.loadReasons()
        val reason = until { vm.reasons.value.firstOrNull() }
        // The text is sent with spaces around it and stored trimmed, as "spam".
        assertEquals("Жалоба отправлена, спасибо", runBlocking { vm.report("track", track.id, reason.key, " spam ") })
        assertEquals("spam", backend.state.reports.single().second.text)
    }
}
