/*
 * Exercises profile screens and their view models against StubBackend. Two tests start the whole
 * app through RunningApp and walk its Compose screens by visible text. The third signs demo in
 * through AuthRepository and drives FollowsViewModel, ActivityViewModel and StatisticsViewModel
 * directly on the same API client. Each test instance starts its own backend and stops it after
 * closing the app; view-model results are polled with until.
 */
package com.gardelix.app.ui.profile

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.gardelix.app.RunningApp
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
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Demo's view of another profile, its followers, activity and statistics, the account hub and the guest profile, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfilesTest {
    /**
     * The backend starts at construction, so the URL property already names it before any of the
     * lazy values below builds a client.
     */
    private val backend = StubBackend().start().also { System.setProperty("gardelix.api.url", it.baseUrl) }
    private val ctx by lazy { ApplicationProvider.getApplicationContext<Application>() }
    private val tokens by lazy { TokenStore(ctx) }
    /**
     * Built on first use. It shares the single TokenStore, so its interceptor sends whatever
     * session login stored.
     */
    private val api by lazy { NetworkModule.api(NetworkModule.okHttp(AuthInterceptor(tokens)), NetworkModule.json()) }
    @get:Rule val compose = createEmptyComposeRule()
    private val running = RunningApp(compose, backend)

    /**
     * Reading auth signs demo in once and blocks until login finishes; the third test touches it
     * only for this effect.
     */
    private val auth by lazy {
        AuthRepository(api, tokens, PushRegistrar(ctx, api, tokens)).also { runBlocking { it.login("demo@gardelix.test", "demo12345") } }
    }

    /**
     * The app is closed before its backend shuts down.
     */
    @After fun stop() {
        running.close()
        backend.shutdown()
    }

    /**
     * Runs up to 300 rounds of idling the main looper, reading, and sleeping 20 ms, roughly six
     * seconds plus work time. The first non-null result is returned, so a read that uses takeIf on
     * an empty list keeps waiting.
     */
    private fun <T : Any> until(read: () -> T?): T {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(20)
        }
        error("never loaded")
    }

    /** The top of the first node with [text] on screen. */
    private fun top(text: String) = compose.onNode(hasText(text)).fetchSemanticsNode().boundsInRoot.top

    @Test fun `a public profile - its tabs, followers and website, unfollow, block and write`() {
        // Seed data is changed under the backend's lock: track 102 gets 500 plays, and track 105
        // gets a repost by user 2 stamped now.
        synchronized(backend.state) {
            backend.state.tracks.getValue(102).plays = 500
            backend.state.tracks.getValue(105).reposts[2] = System.currentTimeMillis()
        }
        running.start(user = "demo")
        running.tab("Профиль")
        running.click("Подписки")
        running.click("Мира Лис")
        val app = shadowOf(ctx)
        // Drains the activity starts already recorded, so the next read returns the one the
        // website link fires.
        while (app.nextStartedActivity != null) Unit
        running.click("mira.example")
        assertEquals("https://mira.example", app.nextStartedActivity.dataString)
        running.click("подписчика")
        running.waitFor("Нина Север")
        running.waitFor("Demo")
        running.back()

        // "Вы подписаны" is the unfollow button; afterwards the header and the button must both
        // change.
        running.click("Вы подписаны")
        // The header shows the server's new count.
        running.waitFor("подписчик")
        running.waitFor("Подписаться")
        // The top bar's menu, drawn after the list whose track rows have their own.
        compose.onAllNodesWithContentDescription("Меню").onLast().performClick()
        running.click("Заблокировать")
        // Demo is user 1 and the profile shown is user 2, so the block is stored as the pair (1,
        // 2); the test waits until the server has it.
        running.until { synchronized(backend.state) { (1 to 2) in backend.state.blocks } }
        compose.onNodeWithContentDescription("Написать").performClick()
        running.waitFor("Пользователь заблокирован")
        // Tapping write while blocked must still leave exactly one dialog between users 1 and 2.
        assertEquals(1, synchronized(backend.state) { backend.state.dialogs.values.count { setOf(it.a, it.b) == setOf(1, 2) } })
        running.back()

        // Popular puts the most played first, Tracks the newest.
        running.scrollTo("Северное сияние")
        // A smaller top means higher on screen, so this compares the two rows' order.
        assertTrue(top("Город спит") < top("Северное сияние"))
        running.click("Треки")
        running.scrollTo("Город спит")
        assertTrue(top("Северное сияние") < top("Город спит"))
        for ((tab, shows) in listOf("Альбомы" to "Огни", "Плейлисты" to "Для вечера", "Репосты" to "Тёплый бит")) {
            running.click(tab)
            running.waitFor(shows)
        }

        // Asked for another user, the view model fetches the tabs already opened again, for that user.
        val vm = UserViewModel(api)
        vm.load("mira"); vm.loadTab(1); vm.loadTab(2)
        // Waits for mira's albums and first track page, so that both tabs count as opened before
        // the user changes.
        until { vm.albums.value?.takeIf { it.isNotEmpty() && vm.tracks.state.value.page > 0 } }
        vm.load("oskar")
        // No loadTab follows load("oskar"), yet the albums must refill with oskar's.
        assertEquals(listOf("Гараж"), until { vm.albums.value?.takeIf { it.isNotEmpty() } }.map { it.title })
        val tracks = until { vm.tracks.state.value.takeIf { it.page > 0 && !it.loading } }.items
        assertEquals(setOf("Гаражный рассвет", "Ночной джаз"), tracks.map { it.title }.toSet())
    }

    @Test fun `the account hub opens its sections and logs out to the guest profile, whose buttons open theirs`() {
        running.start(user = "demo")
        running.tab("Профиль")
        for ((row, shows) in listOf(
            "Открыть профиль" to "@demo", "Баланс и тарифы" to "100 токенов", "Активность" to "Оскар Волн",
            "Статистика" to "Всё время", "Подписчики" to "Оскар Волн", "Скачанное" to "Скачивать для офлайна",
            "Блог и гайды" to "Добро пожаловать в Gardelix", "Настройки" to "Демо-аккаунт",
        )) {
            running.click(row)
            running.waitFor(shows)
            running.back()
        }
        running.click("Мои треки")
        // "Мои треки" must land on the library tab, checked by that tab's selected state.
        compose.onNode(hasText("Медиатека") and isSelectable()).assertIsSelected()

        running.tab("Профиль")
        running.click("Выйти")
        running.waitFor("Вы вышли из аккаунта")
        // After logout, the app's token flow holds null.
        assertEquals(null, running.activity.auth.token.value)
        running.tab("Профиль")
        for ((button, shows) in listOf(
            "Тарифы" to "Подписка Gardelix", "Блог и гайды" to "Добро пожаловать в Gardelix", "Скачанное — без интернета" to "Скачивать для офлайна",
        )) {
            running.click(button)
            running.waitFor(shows)
            running.back()
        }
        running.click("Войти или зарегистрироваться")
        running.waitFor("Забыли пароль?")
    }

    @Test fun followersActivityAndStatistics() {
        // Evaluated only to trigger the lazy login.
        auth
        val follows = FollowsViewModel(api)
        follows.load("demo", "followers")
        assertEquals(listOf("oskar"), until { follows.pager.state.value.items.takeIf { it.isNotEmpty() } }.map { it.slug })

        val activity = ActivityViewModel(api)
        // All three tabs are loaded before any is read, and each is checked through its own state.
        for (tab in 0..2) activity.load(tab)
        assertEquals("oskar", until { (activity.state(0).value as? Load.Ready)?.data }.single().user?.slug)
        assertEquals(listOf(101, 104), until { (activity.state(1).value as? Load.Ready)?.data }.map { it.targetId })
        // Ready with an empty list, which differs from still loading: until waits for Ready, not
        // for data.
        assertEquals(emptyList<Any>(), until { (activity.state(2).value as? Load.Ready)?.data })

        val stats = StatisticsViewModel(api)
        stats.load("all")
        // top_tracks is read from the raw statistics JSON; two entries are expected.
        assertEquals(2, (until { (stats.stats.value as? Load.Ready)?.data }["top_tracks"] as JsonArray).size)
    }
}
