/*
 * Drives the music screens in two ways: through the running app, with RunningApp clicking the UI
 * while a local StubBackend answers, and by calling the ViewModels directly against the same
 * backend. Tests arrange data by changing backend.state under its lock, act through the UI or a
 * ViewModel, then poll until the UI, the app's shared state or the backend's records show the
 * result. Robolectric runs the main looper in steps, so the helpers idle it while they wait. The
 * helpers read chooser intents and DownloadManager requests from Robolectric's shadows, and scroll
 * lists until a node is really placed on screen.
 */
package com.gardelix.app.ui

import android.app.Application
import android.app.DownloadManager
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.gardelix.app.RunningApp
import com.gardelix.app.data.PickedFile
import com.gardelix.app.data.api.StemOut
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.data.auth.AuthInterceptor
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.auth.SettingsStore
import com.gardelix.app.data.auth.TokenStore
import com.gardelix.app.data.offline.OfflineStore
import com.gardelix.app.di.NetworkModule
import com.gardelix.app.player.PlaybackService
import com.gardelix.app.push.PushRegistrar
import com.gardelix.app.ui.common.dataOrNull
import com.gardelix.app.ui.library.LibraryViewModel
import com.gardelix.app.ui.library.editTrackDetails
import com.gardelix.app.ui.library.toggleTrackPublish
import com.gardelix.app.ui.music.AlbumViewModel
import com.gardelix.app.ui.music.PlaylistViewModel
import com.gardelix.app.ui.music.TrackViewModel
import com.gardelix.app.ui.player.FullPlayerViewModel
import com.gardelix.stubs.Album
import com.gardelix.stubs.HOUR
import com.gardelix.stubs.Playlist
import com.gardelix.stubs.StubBackend
import com.gardelix.stubs.Task
import com.gardelix.stubs.Track
import com.gardelix.stubs.Upload
import java.time.Duration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.util.DataSource

/** Track page, library, album, playlist and karaoke, against the stand-in backend: in the running app and through their ViewModels. */
@RunWith(RobolectricTestRunner::class)
class MusicScreensTest {
    /**
     * The backend starts while the test object is built, and its URL goes into the system property
     * before any client below is created.
     */
    private val backend = StubBackend().start().also { System.setProperty("gardelix.api.url", it.baseUrl) }
    /**
     * These are lazy so the network and auth objects are only built when a ViewModel test first
     * uses them.
     */
    private val app by lazy { ApplicationProvider.getApplicationContext<Application>() }
    private val tokens by lazy { TokenStore(app) }
    private val api by lazy { NetworkModule.api(NetworkModule.okHttp(AuthInterceptor(tokens)), NetworkModule.json()) }
    private val auth by lazy { AuthRepository(api, tokens, PushRegistrar(app, api, tokens)) }

    @get:Rule val compose = createEmptyComposeRule()

    /**
     * RunningApp gets the compose rule and the backend, and it launches and drives the app for the
     * UI tests.
     */
    private val running = RunningApp(compose, backend)

    @After fun stop() {
        // The app is closed first, then the server it talks to.
        running.close()
        backend.shutdown()
    }

    /**
     * Returns the first non-null value get gives, checking about every 20 ms and failing with
     * "timed out" after 15 s. Between tries the main looper runs its queued tasks, so results that
     * a coroutine posts to the main thread can arrive.
     */
    private fun <T> until(get: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            // Without this idle, work posted to the paused main looper would never run, and get
            // would see nothing new.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Signs in through AuthRepository, whose TokenStore the AuthInterceptor reads, so every api
     * call after this is made as the demo user.
     */
    private fun login() = runBlocking { auth.login("demo@gardelix.test", "demo12345") }

    /** The text the last chooser the app started shares. */
    private fun shared(): String? = generateSequence { shadowOf(app).nextStartedActivity }.lastOrNull { it.action == Intent.ACTION_CHOOSER }
        ?.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)?.getStringExtra(Intent.EXTRA_TEXT)

    /** The URL and title of the last request handed to DownloadManager, once there are [count]. */
    private fun download(count: Int): Pair<String, String> {
        // Request ids start at zero, so once count requests exist, id count - 1 is the newest one.
        // For example, download(3) reads request 2.
        val dm = shadowOf(app.getSystemService(DownloadManager::class.java))
        running.until { dm.requestCount == count }
        return shadowOf(dm.getRequest(count - 1L)).let { it.uri.toString() to it.title.toString() }
    }

    /** Waits for a snackbar's [text] without scrolling the screen's list (as waitFor does). */
    private fun snackbar(text: String) = running.until {
        // Each poll moves the compose clock forward one second, so a snackbar queued behind
        // another one shows within a few polls.
        compose.mainClock.advanceTimeBy(1_000) // the one shown before goes after 4 s
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Scrolls the list that holds [matcher]'s node, up then down, until the node is laid out inside it
     * (a list keeps items composed but unplaced, which waitFor takes as shown).
     */
    private fun reveal(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        // Finds the scrollable node that holds the wanted node. It keeps only the id, because a
        // fetched node is a snapshot and goes stale after a scroll.
        val id = compose.onAllNodes(hasScrollAction() and hasAnyDescendant(matcher)).fetchSemanticsNodes().first().id
        val list = compose.onNode(SemanticsMatcher("list") { it.id == id })
        // The current scroll offset. When it doesn't change after a scroll, the list has reached
        // an end.
        fun at() = list.fetchSemanticsNode().config[SemanticsProperties.VerticalScrollAxisRange].value()
        fun inView(): Boolean {
            val b = compose.onAllNodes(matcher).fetchSemanticsNodes().firstOrNull()?.boundsInRoot ?: return false
            val v = list.fetchSemanticsNode().boundsInRoot
            // A zero height means the item is composed but not placed. The node must fit wholly
            // inside the list's bounds.
            return b.height > 0 && b.top >= v.top && b.bottom <= v.bottom
        }
        // First it scrolls up in steps of 150 px, up to 60 steps, and then down the same way. Each
        // pass stops at the list's edge. For a node far below, the upward pass hits the top at
        // once, and the downward pass steps until the node fits.
        for (by in listOf(-150f, 150f)) for (step in 0 until 60) {
            if (inView()) return compose.onAllNodes(matcher).onFirst()
            val before = at()
            list.performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, by) }
            compose.waitForIdle()
            if (at() == before) break
        }
        // The failure lists the texts on screen, so the test log shows where the app was.
        error("not in view; on screen: ${running.shown()}")
    }

    /** Opens the ⋯ menu of the library row titled [title]. */
    private fun menuOf(title: String) {
        running.scrollTo(title)
        // Only the Меню button inside the row with this title matches, so other rows' menus aren't
        // clicked.
        reveal(hasContentDescription("Меню") and hasAnyAncestor(hasText(title))).performClick()
        // Waits until the opened menu is composed, so the caller can click its items.
        compose.waitForIdle()
    }

    /** No playback service binds (a null binder): the player holds the queue a screen gives it and plays nothing. */
    private fun noService() =
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackService::class.java), null)

    @Test fun `track page - follow, dislike and a comment thread`() = runBlocking<Unit> {
        login()
        // TrackViewModel is used alone, without the UI, and load starts fetching track 101 and its
        // comments.
        val vm = TrackViewModel(api).apply { load(101) }
        val d = until { vm.track.value.dataOrNull }
        // The seed has the demo user following the author and liking the track.
        assertNull(vm.toggleFollow(d))
        // In these ViewModel calls, a null result means success. Both toggles start from the
        // follow and the like in the seed.
        assertNull(vm.toggleDislike(d))
        val after = vm.track.value.dataOrNull!!
        // Unfollowing takes one off the author's followers, for example 10 to 9. Disliking a liked
        // track leaves it disliked and not liked.
        assertEquals(Triple(false, d.authorFollowers - 1, true), Triple(after.isFollowing, after.authorFollowers, after.isDisliked && !after.isLiked))

        // Waits for the first page of comments, so the new comment goes into a loaded list.
        until { vm.comments.state.value.items.takeIf { it.isNotEmpty() } }
        // The surrounding spaces are trimmed, as the next check on "Привет" shows.
        assertNull(vm.comment("  Привет  ", null))
        val top = vm.comments.state.value.items.first()
        assertEquals("Привет", top.text)
        // A reply, given its parent's id, goes under that comment and not onto the top level.
        assertNull(vm.comment("Ответ", top.id))
        val reply = vm.comments.state.value.items.first().replies.single()
        assertNull(vm.likeComment(reply))
        assertEquals(1, vm.comments.state.value.items.first().replies.single().likes)
        assertNull(vm.deleteComment(reply))
        assertTrue(vm.comments.state.value.items.first().replies.isEmpty())
        assertEquals(d.comments + 2, vm.track.value.dataOrNull!!.comments)
    }

    /** Home's first track (Северное сияние, 101), opened from its menu. */
    private fun openFirstTrack() {
        running.waitFor("Северное сияние")
        compose.onAllNodesWithContentDescription("Меню").onFirst().performClick()
        running.click("Открыть трек")
        running.waitFor("Слушать")
    }

    @Test fun `track page - the track, its genres and comments, pause keeps the track, a repost, a dislike of a liked track shows it unliked, a like, add to playlist, share, download, open a genre`() {
        // Owner 1 is the signed-in user, as the later checks for 1 in likes, dislikes and reposts
        // show. next() gives a new id.
        val road = synchronized(backend.state) { Playlist(backend.state.next(), 1, "Дорога").also { backend.state.playlists[it.id] = it } }
        running.playback()
        // Starts the app signed in as demo.
        running.start(user = "demo")
        // Opens the track page from the home screen's first row.
        openFirstTrack()
        running.waitFor("Электроника")
        running.scrollTo("Очень атмосферно!").assertExists()
        val player = running.activity.player
        running.click("Слушать")
        running.until { player.state.value.isPlaying }
        running.click("Пауза")
        // Runs the posted pause so the player state is current before the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        // After the pause, track 101 stays loaded and is no longer playing.
        assertEquals(101 to false, player.state.value.let { it.track?.id to it.isPlaying })
        running.waitFor("Слушать")

        // Demo likes it (the seed, 3 likes); a repost puts it in the shared marks, liked.
        running.click("0")
        running.until { 1 in backend.state.tracks.getValue(101).reposts }
        // The first unlabelled clickable node is the dislike button.
        compose.onAllNodes(hasText("") and hasClickAction())[0].performClick()
        running.until { 1 in backend.state.tracks.getValue(101).dislikes }
        running.until { running.activity.actions.marks.value[101]?.let { !it.liked && it.reposted } == true }
        // The like count falls from the seed's 3 to 2, because the dislike removed demo's like.
        running.waitFor("2")
        // The like again: the server takes the dislike back, the page counts it.
        compose.onNode(hasText("2") and hasClickAction()).performClick()
        running.until { synchronized(backend.state) { backend.state.tracks.getValue(101).let { 1 in it.likes && 1 !in it.dislikes } } }
        // The page's like count is back at 3.
        running.until { compose.onAllNodes(hasText("3") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }

        // The action bar's unlabelled icons after the dislike: add to playlist, share, download.
        val icons = compose.onAllNodes(hasText("") and hasClickAction())
        icons[1].performClick()
        // Picks the playlist made at the start of the test in the add-to-playlist sheet.
        running.click("Дорога")
        // road is the same object the backend changes, so its track list shows the addition.
        running.until { 101 in road.tracks }
        running.click("Готово")
        icons[2].performClick()
        // The shared text is the title, a dash and the track's page under the backend's origin.
        // shared() reads the last chooser intent.
        assertEquals("Северное сияние — ${backend.state.origin}track/101/", shared())
        icons[3].performClick()
        // The download uses the track's audio URL and the track title as its name.
        assertEquals("${backend.state.origin}media/tone/440-2000.wav" to "Северное сияние", download(1))
        // Waits for the snackbar without scrolling, so the chip below keeps its place.
        snackbar("Скачивание началось")
        // The chip sits under the transparent top bar once in view, so it is clicked through its action.
        compose.onNode(hasText("Электроника") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        // The genre page is open.
        running.waitFor("В тренде")
    }

    /**
     * The page's shuffle queues [ids] in some order, shuffled again until the queue or its first
     * track is not what Слушать gives; Слушать then plays them in order from the first.
     */
    private fun shuffleThenPlay(ids: List<Int>) {
        val player = running.activity.player
        // A pair of the current track id and the queue's ids in order.
        fun playing() = player.state.value.let { it.track?.id to it.queue.map { t -> t.id } }
        do {
            compose.onNodeWithContentDescription("Вперемешку").performScrollTo().performClick()
            // The queue holds exactly ids, in some order.
            running.until { playing().second.sorted() == ids }
        } while (playing() == ids[0] to ids)
        running.click("Слушать")
        // After Слушать, the first id is current and the queue is back in the page's order.
        running.until { playing() == ids[0] to ids }
    }

    @Test fun `library - a playlist shuffled and played, then deleted on its page, leaves the Playlists tab`() {
        // A playlist of two tracks, so a shuffle can give an order that differs from plain play.
        val road = synchronized(backend.state) { Playlist(backend.state.next(), 1, "Дорога", tracks = mutableListOf(101, 104)).also { backend.state.playlists[it.id] = it } }
        // The player keeps the queue without playing, so the test can read the queue without a
        // playback service.
        noService()
        running.start(user = "demo")
        running.tab("Медиатека")
        running.click("Плейлисты")
        running.click("Дорога")
        running.waitFor("Ночной джаз")
        shuffleThenPlay(listOf(101, 104))
        compose.onAllNodesWithContentDescription("Меню").onLast().performClick()
        // The menu's item, drawn after the header's pill of the same name.
        compose.onAllNodes(hasText("Переименовать")).onLast().performClick()
        // The rename field starts with the current title, so it is found by that title.
        compose.onNode(hasSetTextAction() and hasText("Дорога")).performTextReplacement("Трасса")
        running.click("Сохранить")
        // The backend's playlist object has the new title.
        running.until { road.title == "Трасса" }
        compose.onAllNodesWithContentDescription("Меню").onLast().performClick()
        running.click("Удалить плейлист")
        // After the delete, the app is back at the library's Playlists tab.
        running.waitFor("Любимое")
        running.until { compose.onAllNodes(hasText("Трасса")).fetchSemanticsNodes().isEmpty() }
        // The playlist is gone from the backend, not just from the screen.
        assertTrue(road.id !in backend.state.playlists)
    }

    @Test fun `offline - switched on and off, synced on the switch, a like, the network and sign-out, lists with covers and count, playback from the file, a fresh wave, clear`() {
        synchronized(backend.state) {
            // An uploaded image, with track 101's cover pointing to it, so the sync has a cover to
            // download.
            backend.state.uploads["c.png"] = Upload(byteArrayOf(7, 7), "image/png")
            backend.state.tracks.getValue(101).cover = "media/up/c.png"
        }
        runBlocking { SettingsStore(app).setOffline(false) } // on by default: the switch below starts the first sync
        // Collects every media source that MediaPlayer prepares, so the test can see which file
        // plays.
        val sources = mutableListOf<DataSource>()
        running.playback()
        // Each source reports 60 s of audio and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { sources += it; ShadowMediaPlayer.MediaInfo(60_000, 0) }
        running.start(user = "demo")
        val settings = running.activity.settings
        val offline = running.activity.offline
        running.tab("Профиль")
        running.scrollTo("Скачанное").performClick()
        // The offline switch is the only toggleable node on this screen.
        val switch = compose.onNode(isToggleable())
        switch.performClick()
        // The finally turns offline mode off whether or not the steps pass.
        try {
            // The switch's sync brings demo's liked list; a like then syncs on its own.
            running.waitFor("Любимое · 2", timeout = 30_000)
            // Waits for the switch's sync to finish before the like, so the like's own sync runs
            // separately.
            running.until { !offline.info.value.busy }
            running.scrollTo("Тёплый бит")
            // Finds the like button inside the Тёплый бит row and clicks it once it is scrolled
            // into view.
            reveal(hasContentDescription("Лайк") and hasAnyAncestor(hasText("Тёплый бит"))).performClick()
            running.waitFor("Любимое · 3", timeout = 30_000)
            assertTrue(offline.liked.value.any { it.title == "Тёплый бит" })
            // The wave is demo's daily mix, the six published tracks of others, with their covers.
            running.waitFor("Моя волна · 6")
            running.until { !offline.info.value.busy }
            running.waitFor("6 треков", substring = true)
            // The cover that was downloaded is kept as a local file: URI.
            assertTrue(offline.wave.value.first { it.id == 101 }.cover!!.startsWith("file:"))
            running.click("Тёплый бит")
            // Playback of Тёплый бит reads the downloaded file for track 105, not a network URL.
            running.until { sources.lastOrNull() == DataSource.toDataSource(offline.audioFile(105)!!.path) }

            // A like made elsewhere comes in when the network is back.
            synchronized(backend.state) { backend.state.playlists.getValue(301).tracks += 107 }
            // A network that has been validated.
            val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) }
            // Every callback the app registered hears that the network is back, and this starts a
            // sync.
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
                .forEach { it.onCapabilitiesChanged(ShadowNetwork.newInstance(1), caps) }
            // The sync picks up the like made outside the app, so the count rises to 4.
            running.waitFor("Любимое · 4", timeout = 15_000)

            // A fresh wave: a new track comes in, a disliked one leaves with its file.
            synchronized(backend.state) {
                // A dislike pushes 106 out of the wave, and a new track by user 2 comes in.
                backend.state.tracks.getValue(106).dislikes += 1
                Track(backend.state.next(), 2, "Новая волна").let { backend.state.tracks[it.id] = it }
            }
            running.click("Обновить волну")
            running.waitFor("Новая волна", timeout = 15_000)
            // Both the audio file and the wave entry of 106 are gone.
            running.until { offline.audioFile(106) == null && offline.wave.value.none { it.id == 106 } }

            // Signing out syncs for a guest: the wave becomes the popular list, with demo's own track; nothing liked.
            running.call { running.activity.auth.logout() }
            // Signing out can take longer, so the wait allows 20 s.
            running.until(20_000) { offline.wave.value.any { it.id == 107 } && offline.liked.value.isEmpty() && !offline.info.value.busy }

            running.tab("Профиль")
            // The sign-out snackbar covers the guest's button.
            compose.onNode(hasText("Скачанное — без интернета") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
            // Opens the dialog that asks before clearing.
            running.click("Очистить")
            running.waitFor("Удалить скачанное?")
            // The dialog closes before the clear runs: the clear's writes come from an IO thread,
            // where the rule's clock would recompose and close the dialog's window, off the main thread.
            val lock = OfflineStore::class.java.getDeclaredField("mutex").apply { isAccessible = true }.get(offline) as Mutex
            runBlocking { lock.lock() }
            // The last Очистить node is the dialog's confirm button. The first one is the button
            // that opened the dialog.
            compose.onAllNodes(hasText("Очистить")).onLast().performClick()
            compose.waitForIdle()
            // Releasing the mutex lets the clear run now that the dialog has closed.
            lock.unlock()
            // The screen shows no tracks and no bytes.
            running.waitFor("0 треков · 0 Б")
            assertTrue(offline.audioFile(101) == null && offline.wave.value.isEmpty())
            switch.performClick()
            running.until { !settings.offline.value }
            // With offline mode off, the refresh button is disabled.
            compose.onNode(hasText("Обновить волну") and hasClickAction()).assertIsNotEnabled()
        } finally {
            // Resets the setting through the app's own store, with call running it for the app.
            running.call { settings.setOffline(false) }
        }
    }

    @Test fun `library - a finished generation refreshes my tracks, the next page, the menu opens a track, adds it to a playlist and an album, downloads MP3, WAV and stems, deletes it`() {
        val origin = backend.state.origin
        val (task, album) = synchronized(backend.state) {
            val st = backend.state
            // The twenty records are placed 101 to 120 hours before the backend started, so Запись
            // 1 is the newest of them and Запись 20 the oldest. Запись 20 only shows once a later
            // page of the list is loaded.
            for (i in 1..20) Track(st.next(), 1, "Запись $i", created = st.started - (100 + i) * HOUR).let { st.tracks[it.id] = it }
            // Track 107 gets an uploaded MP3, a WAV and one vocals stem, for the three downloads
            // below.
            st.tracks.getValue(107).apply { audio = "media/up/first.mp3"; hasWav = true; stems += StemOut("vocals", "vocals", "${origin}media/tone/300-2000.wav") }
            // The due time can never be reached, so the task stays in progress until the test sets
            // it.
            Task(st.next(), 1, "simple", "Новая песня", mapOf("prompt" to "новая песня"), Long.MAX_VALUE).also { st.tasks[it.id] = it } to
                Album(st.next(), 1, "Мой альбом", published = false).also { st.albums[it.id] = it }
        }
        running.start(user = "demo")
        running.tab("Медиатека")
        // The task in progress is listed under its title.
        running.waitFor("Новая песня")
        // Makes the task due now, so the next poll finds it finished.
        synchronized(backend.state) { task.due = System.currentTimeMillis() }
        // The list polls the running generations every 5 s; one that is gone refreshes the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // A clickable Новая песня node appears once the refreshed list has the new track.
        running.until { compose.onAllNodes(hasText("Новая песня") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        // waitFor scrolls the list, which loads the page that holds Запись 20.
        running.waitFor("Запись 20")

        menuOf("Первый трек")
        running.click("Открыть страницу трека")
        // The track page has opened, with its comment below.
        running.waitFor("Слушать")
        running.waitFor("Хорошее начало")
        running.back()
        menuOf("Первый трек")
        running.click("Добавить в плейлист")
        running.click("Любимое")
        // Adds the track to Любимое, which is playlist 301.
        running.until { 107 in backend.state.playlists.getValue(301).tracks }
        running.click("Готово")
        menuOf("Первый трек")
        running.click("Добавить в альбом")
        running.click("Мой альбом")
        // The album holds exactly track 107.
        running.until { album.tracks == listOf(107) }

        menuOf("Первый трек")
        running.click("Скачать MP3")
        // The MP3 download uses the track's uploaded audio path under the origin.
        assertEquals("${origin}media/up/first.mp3" to "Первый трек", download(1))
        // Waits until this snackbar has shown.
        snackbar("Скачивание началось")
        menuOf("Первый трек")
        running.click("Скачать WAV")
        // The WAV download comes from a different URL than the MP3, and it counts as the second
        // request.
        assertEquals("${origin}media/tone/349-2000.wav" to "Первый трек", download(2))
        menuOf("Первый трек")
        // The menu item shows the number of stems, which is one here.
        running.click("Дорожки (1)")
        running.waitFor("vocals")
        compose.onNodeWithContentDescription("Скачать").performClick()
        // A stem's download is named with the track title, a dash and the stem's name.
        assertEquals("${origin}media/tone/300-2000.wav" to "Первый трек — vocals", download(3))
        running.click("Закрыть")

        menuOf("Запись 1")
        // The first Удалить is the menu item. The second confirms in the dialog.
        running.click("Удалить")
        running.waitFor("Удалить трек?")
        running.click("Удалить")
        running.until { backend.state.tracks.values.none { it.title == "Запись 1" } }
        // The deleted row leaves the list without a reload.
        running.until { compose.onAllNodes(hasText("Запись 1")).fetchSemanticsNodes().isEmpty() }
    }

    @Test fun `library - a track made a voice, the Voices tab turns it back and deletes a voice`() {
        val voice = synchronized(backend.state) {
            Track(backend.state.next(), 1, "Мой голос", published = false, isVoice = true).also { backend.state.tracks[it.id] = it }
        }
        running.start(user = "demo")
        running.tab("Медиатека")
        menuOf("Черновик")
        running.click("Сделать голосом")
        // Track 108 is the draft. After this it is marked as a voice on the backend.
        running.until { backend.state.tracks.getValue(108).isVoice }
        // Voices are left out of the Треки tab.
        running.until { compose.onAllNodes(hasText("Черновик")).fetchSemanticsNodes().isEmpty() }
        running.click("Голоса")
        running.waitFor("Мой голос")
        // The Голоса tab lists both the voice made at the start of the test and the draft.
        running.waitFor("Черновик")
        running.click("Убрать")
        // Убрать turns the draft back into a track, so it leaves this tab.
        running.until { !backend.state.tracks.getValue(108).isVoice }
        running.until { compose.onAllNodes(hasText("Черновик")).fetchSemanticsNodes().isEmpty() }
        // The row's unlabelled delete button.
        compose.onNode(hasClickAction() and !hasText("Убрать") and hasAnySibling(hasText("Мой голос"))).performClick()
        // The voice is deleted from the backend.
        running.until { voice.id !in backend.state.tracks }
        // With no voices left, the tab shows its empty text.
        running.waitFor("Голосов пока нет")
        running.click("Треки")
        // The draft is back on the Треки tab.
        running.waitFor("Черновик")
    }

    @Test fun `album - shuffle and play, share, publish, edit, open a similar album`() {
        val album = synchronized(backend.state) {
            // An unpublished album with a description and two tracks, so the shuffle can differ
            // from plain play.
            Album(backend.state.next(), 1, "Мой альбом", "Черновики", published = false, tracks = mutableListOf(107, 108)).also { backend.state.albums[it.id] = it }
        }
        noService()
        running.start(user = "demo")
        running.tab("Медиатека")
        running.click("Альбомы")
        running.click("Мой альбом")
        running.waitFor("АЛЬБОМ")
        shuffleThenPlay(listOf(107, 108))
        running.click("Поделиться")
        // The share text is the album title with its page link.
        assertEquals("Мой альбом — https://app.example/album/${album.id}/", shared())

        running.click("Опубликовать")
        // Publishing removes the Опубликовать button.
        running.until { album.published && compose.onAllNodes(hasText("Опубликовать")).fetchSemanticsNodes().isEmpty() }
        running.click("Изменить")
        compose.onNode(hasSetTextAction() and hasText("Мой альбом")).performTextReplacement("Лучшее")
        compose.onNode(hasSetTextAction() and hasText("Черновики")).performTextReplacement("Всё лучшее")
        running.click("Сохранить")
        running.waitFor("Всё лучшее")
        // The backend's album object has both edits.
        assertEquals("Лучшее" to "Всё лучшее", album.title to album.description)
        // Opens the dialog for adding a track, then cancels it without changes.
        running.click("Трек")
        running.waitFor("Добавить трек")
        running.click("Отмена")

        running.scrollTo("Огни")
        // Opens the similar album through its clickable title once it is in view.
        reveal(hasText("Огни") and hasClickAction()).performClick()
        // The similar album's page has opened.
        running.waitFor("Первый альбом Миры")
    }

    @Test fun `full player - my track plays with my tracks as the queue, pause, next, like, karaoke lines, the queue, Back closes it`() {
        running.playback()
        running.start(user = "demo")
        running.tab("Медиатека")
        // Playing a track from my tracks makes them the queue.
        running.click("Черновик")
        val player = running.activity.player
        running.until { player.state.value.isPlaying }
        // The queue starts with the clicked draft, 108, followed by 107.
        assertEquals(listOf(108, 107), player.state.value.queue.map { it.id })
        running.tab("Поиск")
        // The title node is searched in the unmerged tree, so the click reaches it and opens the
        // full player.
        compose.onNode(hasText("Черновик"), useUnmergedTree = true).performClick()
        running.waitFor("Обложка")
        // The last node with each description is used, because more than one control with that
        // description is on screen.
        compose.onAllNodesWithContentDescription("Пауза").onLast().performClick()
        running.until { !player.state.value.isPlaying }
        compose.onAllNodesWithContentDescription("Следующий").onLast().performClick()
        // Next moves to 107, the second entry of the queue.
        running.until { player.state.value.track?.id == 107 }
        compose.onAllNodesWithContentDescription("Лайк").onLast().performClick()
        // The like reaches the backend for user 1.
        running.until { 1 in backend.state.tracks.getValue(107).likes }

        running.click("Текст")
        // Opens the track's karaoke timing, which has 2 tokens.
        running.click("Караоке-тайминг · 2 токенов")
        // The words of the timing, in one line of up to seven words.
        running.waitFor("Это мой первый трек и он звучит ")
        running.click("Очередь")
        running.waitFor("Черновик")
        running.back()
        // Back closes the full player, and its Свернуть control is gone.
        running.until { compose.onAllNodesWithContentDescription("Свернуть").fetchSemanticsNodes().isEmpty() }
        // Closing the player does not stop or change the track.
        assertEquals(107, player.state.value.track?.id)
    }

    @Test fun `library - publish, edit, playlist and album with a cover`() = runBlocking<Unit> {
        login()
        val lib = LibraryViewModel(api)
        // Waits until the library's list includes draft 108.
        val draft = until { lib.tracks.state.value.items.firstOrNull { it.id == 108 } }
        assertNull(toggleTrackPublish(lib, draft))
        assertNull(editTrackDetails(lib, draft, "Готово", "без заметки"))
        val t = lib.tracks.state.value.items.first { it.id == 108 }
        assertTrue(t.isPublished)
        // Both the publish and the edit show in the list item.
        assertEquals("Готово" to "без заметки", t.title to t.note)

        assertNull(lib.createPlaylist("Дорога"))
        // playlists stays null until loaded. The new playlist's id is read once it shows up.
        val pid = until { lib.playlists.value?.firstOrNull { it.title == "Дорога" }?.id }
        // The track is added through the API directly, outside the ViewModel.
        apiCall { api.addToPlaylist(pid, 107) }
        val pl = PlaylistViewModel(api).apply { load(pid) }
        until { pl.playlist.value.dataOrNull?.takeIf { it.tracks.isNotEmpty() } }
        assertNull(pl.rename("Трасса"))
        assertNull(pl.remove(107))
        // The removal shows in the page state at once.
        assertTrue(pl.playlist.value.dataOrNull!!.tracks.isEmpty())
        // The new title shows once the page has reloaded.
        until { pl.playlist.value.dataOrNull?.takeIf { it.title == "Трасса" } }

        // A three-byte file that serves as the cover.
        val cover = java.io.File(app.cacheDir, "cover.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The PickedFile size of 3 matches the file's bytes.
        assertNull(lib.createAlbum("Свой", "", PickedFile(Uri.fromFile(cover), "cover.png", "image/png", 3), app))
        val aid = until { lib.albums.value?.firstOrNull { it.title == "Свой" }?.id }
        val album = AlbumViewModel(api).apply { load(aid) }
        val a = until { album.album.value.dataOrNull }
        assertTrue(a.isOwner)
        // The cover URL ends with the upload's key, and the backend stored the same three bytes.
        assertArrayEquals(byteArrayOf(1, 2, 3), backend.state.uploads.getValue(a.cover!!.substringAfterLast('/')).bytes)
        assertNull(album.addTrack(107))
        assertNull(album.toggleLike(a))
        // The like brings the album's count to 1.
        assertEquals(1, album.album.value.dataOrNull!!.likes)
        until { album.album.value.dataOrNull?.takeIf { it.tracks.any { t -> t.id == 107 } } }
        assertNull(album.delete())
        // After the delete, fetching the album fails.
        assertTrue(runCatching { apiCall { api.album(aid) } }.isFailure)
    }

    @Test fun `karaoke timing is bought and the balance follows`() = runBlocking<Unit> {
        login()
        // refresh loads the profile, which holds the balance.
        auth.refresh()
        val before = until { auth.me.value }.balance
        val vm = FullPlayerViewModel(api, auth).apply { load(101) }
        // The karaoke state says it can be bought.
        assertTrue(until { vm.karaoke.value }.canFetch)
        assertNull(vm.fetch(101))
        assertTrue(vm.karaoke.value!!.words.isNotEmpty())
        // Buying the timing takes 2 from the balance.
        assertEquals(before - 2, auth.me.value!!.balance)

        // The words of a track the player has left, coming last, don't show under the next one.
        val gate = CompletableDeferred<Unit>()
        val late = CompletableDeferred<Unit>()
        // Delegates every call to api, except karaoke for 101, which waits for gate and then marks
        // late.
        val slow = object : GardelixApi by api {
            override suspend fun karaoke(id: Int) =
                if (id != 101) api.karaoke(id) else { gate.await(); api.karaoke(101).also { late.complete(Unit) } }
        }
        // Track 101's request is held while 102 loads, so 101's answer comes back last.
        val next = FullPlayerViewModel(slow, auth).apply { load(101); load(102) }
        // The state for 102, which is shown before 101's answer arrives.
        val shown = until { next.karaoke.value }
        gate.complete(Unit)
        // Waits until 101's answer has come back.
        until { late.isCompleted.takeIf { it } }
        // The late answer for 101 did not replace what is shown for 102.
        assertEquals(shown, next.karaoke.value)
    }
}
