package com.gardelix.app.ui

import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.gardelix.app.RunningApp
import org.junit.Rule
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.gardelix.app.data.PickedFile
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.data.auth.AuthInterceptor
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.auth.TokenStore
import com.gardelix.app.di.NetworkModule
import com.gardelix.app.push.PushRegistrar
import com.gardelix.app.ui.common.dataOrNull
import com.gardelix.app.ui.library.LibraryViewModel
import com.gardelix.app.ui.library.editTrackDetails
import com.gardelix.app.ui.library.toggleTrackPublish
import com.gardelix.app.ui.music.AlbumViewModel
import com.gardelix.app.ui.music.PlaylistViewModel
import com.gardelix.app.ui.music.TrackViewModel
import com.gardelix.app.ui.player.FullPlayerViewModel
import com.gardelix.stubs.Playlist
import com.gardelix.stubs.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Track page, library, album, playlist and karaoke, against the stand-in backend: in the running app and through their ViewModels. */
@RunWith(RobolectricTestRunner::class)
class MusicScreensTest {
    private val backend = StubBackend().start().also { System.setProperty("gardelix.api.url", it.baseUrl) }
    private val app by lazy { ApplicationProvider.getApplicationContext<Application>() }
    private val tokens by lazy { TokenStore(app) }
    private val api by lazy { NetworkModule.api(NetworkModule.okHttp(AuthInterceptor(tokens)), NetworkModule.json()) }
    private val auth by lazy { AuthRepository(api, tokens, PushRegistrar(app, api, tokens)) }

    @get:Rule val compose = createEmptyComposeRule()

    private val running = RunningApp(compose, backend)

    @After fun stop() {
        running.close()
        backend.shutdown()
    }

    private fun <T> until(get: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun login() = runBlocking { auth.login("demo@gardelix.test", "demo12345") }

    @Test fun `track page - follow, dislike and a comment thread`() = runBlocking<Unit> {
        login()
        val vm = TrackViewModel(api).apply { load(101) }
        val d = until { vm.track.value.dataOrNull }
        // The seed has the demo user following the author and liking the track.
        assertNull(vm.toggleFollow(d))
        assertNull(vm.toggleDislike(d))
        val after = vm.track.value.dataOrNull!!
        assertEquals(Triple(false, d.authorFollowers - 1, true), Triple(after.isFollowing, after.authorFollowers, after.isDisliked && !after.isLiked))

        until { vm.comments.state.value.items.takeIf { it.isNotEmpty() } }
        assertNull(vm.comment("  Привет  ", null))
        val top = vm.comments.state.value.items.first()
        assertEquals("Привет", top.text)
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

    @Test fun `track page - the track, its genres and comments, pause keeps the track, a dislike of a liked track shows it unliked`() {
        running.playback()
        running.start(user = "demo")
        openFirstTrack()
        running.waitFor("Электроника")
        running.scrollTo("Очень атмосферно!").assertExists()
        val player = running.activity.player
        running.click("Слушать")
        running.until { player.state.value.isPlaying }
        running.click("Пауза")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(101 to false, player.state.value.let { it.track?.id to it.isPlaying })
        running.waitFor("Слушать")

        // Demo likes it (the seed, 3 likes); a repost puts it in the shared marks, liked.
        running.click("0")
        running.until { 1 in backend.state.tracks.getValue(101).reposts }
        compose.onAllNodes(hasText("") and hasClickAction())[0].performClick()
        running.until { 1 in backend.state.tracks.getValue(101).dislikes }
        running.until { running.activity.actions.marks.value[101]?.liked == false }
        running.waitFor("2")
    }

    @Test fun `library - a playlist deleted on its page leaves the Playlists tab`() {
        synchronized(backend.state) { Playlist(backend.state.next(), 1, "Дорога").let { backend.state.playlists[it.id] = it } }
        running.start(user = "demo")
        running.tab("Медиатека")
        running.click("Плейлисты")
        running.click("Дорога")
        running.waitFor("Плейлист пуст")
        compose.onNodeWithContentDescription("Меню").performClick()
        running.click("Удалить плейлист")
        running.waitFor("Любимое")
        running.until { compose.onAllNodes(hasText("Дорога")).fetchSemanticsNodes().isEmpty() }
    }

    @Test fun `offline - a track liked in the app joins the offline liked list`() {
        running.start(user = "demo")
        val settings = running.activity.settings
        running.call { settings.setOffline(true) }
        try {
            running.waitFor("Тёплый бит")
            compose.onAllNodesWithContentDescription("Лайк")[1].performClick()
            running.tab("Профиль")
            running.scrollTo("Скачанное").performClick()
            running.waitFor("Любимое · 3", timeout = 30_000)
            assertTrue(running.activity.offline.liked.value.any { it.title == "Тёплый бит" })
        } finally {
            running.call { settings.setOffline(false) }
        }
    }

    @Test fun `library - publish, edit, playlist and album with a cover`() = runBlocking<Unit> {
        login()
        val lib = LibraryViewModel(api)
        val draft = until { lib.tracks.state.value.items.firstOrNull { it.id == 108 } }
        assertNull(toggleTrackPublish(lib, draft))
        assertNull(editTrackDetails(lib, draft, "Готово", "без заметки"))
        val t = lib.tracks.state.value.items.first { it.id == 108 }
        assertTrue(t.isPublished)
        assertEquals("Готово" to "без заметки", t.title to t.note)

        assertNull(lib.createPlaylist("Дорога"))
        val pid = until { lib.playlists.value?.firstOrNull { it.title == "Дорога" }?.id }
        apiCall { api.addToPlaylist(pid, 107) }
        val pl = PlaylistViewModel(api).apply { load(pid) }
        until { pl.playlist.value.dataOrNull?.takeIf { it.tracks.isNotEmpty() } }
        assertNull(pl.rename("Трасса"))
        assertNull(pl.remove(107))
        assertTrue(pl.playlist.value.dataOrNull!!.tracks.isEmpty())
        until { pl.playlist.value.dataOrNull?.takeIf { it.title == "Трасса" } }

        val cover = java.io.File(app.cacheDir, "cover.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        assertNull(lib.createAlbum("Свой", "", PickedFile(Uri.fromFile(cover), "cover.png", "image/png", 3), app))
        val aid = until { lib.albums.value?.firstOrNull { it.title == "Свой" }?.id }
        val album = AlbumViewModel(api).apply { load(aid) }
        val a = until { album.album.value.dataOrNull }
        assertTrue(a.isOwner)
        assertNull(album.addTrack(107))
        assertNull(album.toggleLike(a))
        assertEquals(1, album.album.value.dataOrNull!!.likes)
        until { album.album.value.dataOrNull?.takeIf { it.tracks.any { t -> t.id == 107 } } }
        assertNull(album.delete())
        assertTrue(runCatching { apiCall { api.album(aid) } }.isFailure)
    }

    @Test fun `karaoke timing is bought and the balance follows`() = runBlocking<Unit> {
        login()
        auth.refresh()
        val before = until { auth.me.value }.balance
        val vm = FullPlayerViewModel(api, auth).apply { load(101) }
        assertTrue(until { vm.karaoke.value }.canFetch)
        assertNull(vm.fetch(101))
        assertTrue(vm.karaoke.value!!.words.isNotEmpty())
        assertEquals(before - 2, auth.me.value!!.balance)
    }
}
