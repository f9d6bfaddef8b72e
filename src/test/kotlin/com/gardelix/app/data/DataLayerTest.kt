/*
 * Tests the data layer without the app's screens: it builds TokenStore, the OkHttp client, the
 * API, AuthRepository and OfflineStore by hand through NetworkModule, in lazy order, against a
 * StubBackend. The custom App gives Hilt's PlaybackService a service component that injects only
 * the API, so the service can run outside the full graph. Because the backend's work runs off the
 * main looper, waits poll the backend's state while idling the main looper.
 */
package com.gardelix.app.data

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.data.auth.AuthInterceptor
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.auth.SettingsStore
import com.gardelix.app.data.auth.TokenStore
import com.gardelix.app.data.offline.OfflineStore
import com.gardelix.app.di.NetworkModule
import com.gardelix.app.player.PlaybackService
import com.gardelix.app.player.PlaybackService_GeneratedInjector
import com.gardelix.app.player.PlaybackService_MembersInjector
import com.gardelix.app.player.PlayerConnection
import com.gardelix.app.push.PushRegistrar
import com.gardelix.app.ui.theme.ThemeMode
import com.gardelix.stubs.StubBackend
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.managers.ServiceComponentManager
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

/** The data layer wired as NetworkModule and the component wire it, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = DataLayerTest.App::class)
class DataLayerTest {
    /** Hands services their members as the Hilt service component does (the app's graph needs the screens). */
    class App : Application(), GeneratedComponentManager<Any> {
        /**
         * Set when the api property is first built, which must happen before a PlaybackService is
         * created.
         */
        lateinit var api: GardelixApi
        /**
         * Hilt's PlaybackService asks its Application for this entry point to get a service
         * component builder.
         */
        override fun generatedComponent(): Any = object : GeneratedComponent, ServiceComponentManager.ServiceComponentBuilderEntryPoint {
            override fun serviceComponentBuilder() = object : ServiceComponentBuilder {
                override fun service(service: Service) = this
                override fun build(): ServiceComponent = object : ServiceComponent, PlaybackService_GeneratedInjector {
                    // Only the API member is injected, which is all the service needs in these
                    // tests.
                    override fun injectPlaybackService(s: PlaybackService) = PlaybackService_MembersInjector.injectApi(s, api)
                }
            }
        }
    }

    /**
     * The URL property must be set before the lazy client and API below read it.
     */
    private val backend = StubBackend().start().also { System.setProperty("gardelix.api.url", it.baseUrl) }
    private val app by lazy { ApplicationProvider.getApplicationContext<App>() }
    private val tokens by lazy { TokenStore(app) }
    /**
     * Lazy order means the first use of offline builds tokens, then client, api and auth.
     */
    private val client by lazy { NetworkModule.okHttp(AuthInterceptor(tokens)) }
    private val api by lazy { NetworkModule.api(client, NetworkModule.json()).also { app.api = it } }
    private val auth by lazy { AuthRepository(api, tokens, PushRegistrar(app, api, tokens)) }
    private val offline by lazy { OfflineStore(app, api, auth, SettingsStore(app), client, NetworkModule.json()) }

    @After fun stop() = backend.shutdown()

    private fun until(done: () -> Boolean) {
        // Gives up after five seconds with a failed check, idling the main looper between polls so
        // posted callbacks run.
        val end = System.currentTimeMillis() + 5_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test fun `login stores the token, refresh fills the user, a 401 signs out`() = runBlocking {
        auth.login("demo@gardelix.test", "demo12345")
        // A new TokenStore rereads the stored token.
        assertEquals(tokens.token.value!!, TokenStore(app).token.value)
        val restarted = AuthRepository(api, tokens, PushRegistrar(app, api, tokens))
        assertTrue(restarted.isLoggedIn())
        // A restored session has a token but no user until refresh loads it.
        assertNull(restarted.me.value)
        restarted.refresh()
        assertEquals("demo", restarted.me.value?.slug)

        // The backend does not know this token, so the next call is refused with 401.
        tokens.save("revoked")
        val e = runCatching { apiCall { api.me() } }.exceptionOrNull() as ApiException
        assertEquals(401, e.status)
        // restarted shares the token store the client uses, so the 401 also clears its user.
        withTimeout(5_000) { restarted.me.first { it == null } }
        assertFalse(restarted.isLoggedIn())
    }

    @Test fun `theme and offline settings survive a new SettingsStore`() = runBlocking {
        // Both settings change in one store; a second store then has to read them back from
        // storage.
        SettingsStore(app).run { setTheme(ThemeMode.DARK); setOffline(false) }
        val again = SettingsStore(app)
        assertEquals(ThemeMode.DARK, again.theme.value)
        assertFalse(again.offline.value)
    }

    @Test fun `liking through TrackActions updates the marks and the server's count`() {
        runBlocking { auth.login("demo@gardelix.test", "demo12345") }
        // An unliked track is picked so that the toggle adds exactly one like.
        val track = runBlocking { api.tracks() }.items.first { !it.isLiked }
        val actions = TrackActions(api, PlayerConnection(app, offline), offline)
        actions.toggleLike(track)
        // The mark changes right after toggleLike, with no wait, before the server has answered.
        assertTrue(actions.marks.value.getValue(track.id).liked)
        until { backend.state.tracks.getValue(track.id).likes.containsKey(1) }
        // The local count is updated from the server, so this waits until it matches the backend's
        // like map.
        until { actions.marks.value.getValue(track.id).likes == backend.state.tracks.getValue(track.id).likes.size }
        assertEquals(track.likes + 1, actions.marks.value.getValue(track.id).likes)
    }

    @Test fun `PlaybackService plays a queued track and reports the play`() {
        // Every source reports two seconds of media, so the queued track can play in the shadow
        // player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2_000, 0) }
        val queue = runBlocking { api.tracks() }.items.take(2)
        val service = Robolectric.buildService(PlaybackService::class.java).create().get()
        // Binding to PlaybackService returns this created service's binder to the
        // PlayerConnection.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackService::class.java), service.onBind(null))
        val player = PlayerConnection(app, offline)
        player.play(queue, queue[0])
        until { player.state.value.isPlaying }
        assertEquals(queue[0].id, player.state.value.trackId)
        // A queue of two tracks that starts at the first one leaves a next track.
        assertTrue(player.state.value.hasNext)
        // The play report reaches the backend off the main thread, so this polls until the count
        // is one higher than the listed value.
        until { backend.state.tracks.getValue(queue[0].id).plays == queue[0].plays + 1 }
    }
}
