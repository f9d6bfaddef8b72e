package com.gardelix.app.ui.profile

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.gardelix.app.data.auth.AuthInterceptor
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.auth.TokenStore
import com.gardelix.app.di.NetworkModule
import com.gardelix.app.push.PushRegistrar
import com.gardelix.app.ui.common.Load
import com.gardelix.stubs.StubBackend
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Demo's view of other profiles, its follows, activity and statistics, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileViewModelsTest {
    private val backend = StubBackend().start().also { System.setProperty("gardelix.api.url", it.baseUrl) }
    private val ctx = ApplicationProvider.getApplicationContext<Application>()
    private val tokens = TokenStore(ctx)
    private val api = NetworkModule.api(NetworkModule.okHttp(AuthInterceptor(tokens)), NetworkModule.json())

    init { runBlocking { AuthRepository(api, tokens, PushRegistrar(ctx, api, tokens)).login("demo@gardelix.test", "demo12345") } }

    @After fun stop() = backend.shutdown()

    private fun <T : Any> until(read: () -> T?): T {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(20)
        }
        error("never loaded")
    }

    @Test fun `public profile tabs, unfollow with the server count, write, block`() {
        val vm = UserViewModel(api)
        vm.load("mira")
        val p = until { (vm.profile.value as? Load.Ready)?.data }
        assertTrue(p.isFollowing)
        assertEquals(listOf(101, 102), until { vm.popular.state.value.items.takeIf { it.isNotEmpty() } }.map { it.id }.sorted())
        vm.loadTab(2)
        assertEquals("Огни", until { vm.albums.value }.single().title)
        vm.loadTab(3)
        assertEquals(2, until { vm.playlists.value }.size)

        assertNull(runBlocking { vm.toggleFollow(p) })
        val after = (vm.profile.value as Load.Ready).data
        assertFalse(after.isFollowing)
        assertEquals(p.followers - 1, after.followers)

        assertTrue(runBlocking { vm.openDialog(after) }.getOrThrow() > 0)
        assertEquals("Мира Лис заблокирован: он не сможет писать вам", runBlocking { vm.block(after) })
        assertTrue((1 to 2) in backend.state.blocks)
    }

    @Test fun `followers list, likes on my work, statistics by period`() {
        val follows = FollowsViewModel(api)
        follows.load("demo", "followers")
        assertEquals(listOf("oskar"), until { follows.pager.state.value.items.takeIf { it.isNotEmpty() } }.map { it.slug })

        val activity = ActivityViewModel(api)
        activity.load(0)
        val likes = until { (activity.state(0).value as? Load.Ready)?.data }
        assertEquals("oskar", likes.single().user?.slug)

        val stats = StatisticsViewModel(api)
        stats.load("all")
        val top = until { (stats.stats.value as? Load.Ready)?.data }["top_tracks"] as JsonArray
        assertEquals(2, top.size)
    }
}
