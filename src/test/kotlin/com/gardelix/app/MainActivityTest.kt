/*
 * Runs the whole app under Robolectric through RunningApp against a StubBackend started per test,
 * and drives it with the Compose test rule. Each test seeds the backend's shared state under its
 * lock, starts MainActivity as a launcher, a push tap or a link, and then waits on screen text or
 * on state the backend records. Field order matters: the backend starts and publishes its URL
 * before RunningApp is built. After each test, the app signs out and closes before the backend
 * shuts down.
 */
package com.gardelix.app

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.lifecycle.Lifecycle
import androidx.test.platform.app.InstrumentationRegistry
import com.gardelix.app.data.api.NotificationTarget
import com.gardelix.app.location.LocationShareService
import com.gardelix.app.player.PlaybackService
import com.gardelix.app.push.ChatNotifier
import com.gardelix.app.push.GardelixMessagingService
import com.gardelix.app.ui.theme.ThemeMode
import com.gardelix.stubs.Dialog
import com.gardelix.stubs.Message
import com.gardelix.stubs.StubBackend
import com.gardelix.stubs.now
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** The whole app: GardelixApp's Hilt graph, MainActivity and the nav graph, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The URL property must be set before the activity's graph is created, which first happens in
     * app.start().
     */
    private val backend = StubBackend().start().also { System.setProperty("gardelix.api.url", it.baseUrl) }
    @get:Rule val compose = createEmptyComposeRule()
    private val app = RunningApp(compose, backend)

    /**
     * Closing the app first lets its logout reach the server while the backend still answers.
     */
    @After fun stop() {
        app.close()
        backend.shutdown()
    }

    @Test fun `starts on home with the backend's tracks, and the bottom bar opens each tab`() {
        app.start()
        // The first track title from the backend marks the home screen as loaded; the timeout is
        // longer than RunningApp's default because this covers a cold start.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Северное сияние").fetchSemanticsNodes().isNotEmpty() }
        // Notifications are asked for at launch (API 33+).
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(app.activity).lastRequestedPermission?.requestedPermissions?.toList())
        // The theme follows the setting: the light palette's text on this light host, the dark one's once set.
        assertEquals(Color(0xFF111111), textColor("Северное сияние"))
        // The finally block restores the system theme even when the dark wait fails, because the
        // stored setting would otherwise carry into later tests.
        try {
            app.call { app.activity.settings.setTheme(ThemeMode.DARK) }
            app.until { textColor("Северное сияние") == Color(0xFFF3F4F6) }
        } finally {
            app.call { app.activity.settings.setTheme(ThemeMode.SYSTEM) }
        }
        // The services get their members from the app's graph, the activity's singletons.
        assertSame(app.activity.push, Robolectric.buildService(GardelixMessagingService::class.java).create().get().registrar)
        assertSame(Robolectric.buildService(PlaybackService::class.java).create().get().api, Robolectric.buildService(LocationShareService::class.java).create().get().api)
        // The loop ends on the home tab, which leaves the app where it started.
        for (tab in listOf("Поиск", "Создать", "Медиатека", "Профиль", "Главная")) {
            val item = compose.onNode(hasText(tab) and isSelectable())
            item.performClick()
            compose.waitForIdle()
            item.assertIsSelected()
        }
        // Each label whole on one line, however narrow the screen.
        val layout = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult fills the given list with the label's layout, read unmerged so the
        // text node itself answers.
        compose.onNode(hasText("Медиатека"), useUnmergedTree = true).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layout) }
        // A single line with no width overflow means the label was neither wrapped nor clipped.
        assertEquals(1 to false, layout.single().let { it.lineCount to it.didOverflowWidth })
    }

    /**
     * Returns the color of the first unmerged node with this text, as laid out, so it reflects the
     * theme in effect.
     */
    private fun textColor(text: String): Color {
        val layout = mutableListOf<TextLayoutResult>()
        compose.onAllNodes(hasText(text), useUnmergedTree = true).onFirst().performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layout) }
        return layout.single().layoutInput.style.color
    }

    @Test fun `a push tap opens its track, chat or the notifications, a link opens the wallet or ends a social sign-in`() {
        val state = backend.state
        // The backend's threads read this state, so seeding happens under its lock. The block adds
        // a notification for user 1 and a dialog between users 1 and 2 holding one message, with
        // ids from state.next().
        val dialog = synchronized(state) {
            state.notify(1, state.users[2], "follow", "Мира Лис подписалась", "", NotificationTarget("user", userSlug = "mira"))
            Dialog(state.next(), 1, 2).also { state.dialogs[it.id] = it }
                .also { d -> Message(state.next(), d.id, 2, "Привет из пуша", now()).let { state.messages[it.id] = it } }
        }
        // The launch intent itself carries EXTRA_TRACK, so this covers a push tap that starts the
        // app.
        app.start(user = "demo", intent = Intent(app.ctx, MainActivity::class.java).putExtra(ChatNotifier.EXTRA_TRACK, 101))
        app.waitFor("Слушать")
        // While the app runs, a tap or a link comes as a new intent.
        fun open(intent: Intent) {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(app.activity, intent)
            compose.waitForIdle()
        }
        open(Intent().putExtra(ChatNotifier.EXTRA_DIALOG, dialog.id).putExtra(ChatNotifier.EXTRA_NAME, "Мира Лис"))
        app.waitFor("Привет из пуша")
        app.waitFor("Мира Лис")
        open(Intent().putExtra(ChatNotifier.EXTRA_NOTIFICATIONS, true))
        app.waitFor("Мира Лис подписалась")

        // The link switches to the wallet screen.
        open(Intent(Intent.ACTION_VIEW, Uri.parse("gardelix://wallet")))
        val started = shadowOf(app.ctx as Application)
        // Drains activities started earlier, so the next one seen is the one the payment starts.
        while (started.nextStartedActivity != null) Unit
        app.click("Старт")
        // The payment page opens in the browser.
        app.until { started.peekNextStartedActivity() != null }
        val page = started.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // With a base URL ending in "api/v1/", the expected page is the server root followed by
        // "pay/inv-" and the invoice id.
        assertTrue(page.dataString, page.dataString!!.startsWith(backend.baseUrl.removeSuffix("api/v1/") + "pay/inv-"))

        // Back from a browser sign-in: the code goes to the server, whose refusal (the stand-in's) shows.
        app.activity.social.startBrowser("vk")
        open(Intent(Intent.ACTION_VIEW, Uri.parse("gardelix://auth?code=c1")))
        app.waitFor("Вход через браузер не завершён")
    }

    @Test fun `the mini player plays, pauses, skips, opens and closes the full player, its like sends a guest to sign in, errors show as snackbars`() {
        // The service binding has to exist before the activity's player connects.
        app.playback()
        app.start()
        val player = app.activity.player
        app.click("Северное сияние")
        app.until { player.state.value.isPlaying }
        val queue = player.state.value.queue
        assertEquals(101, queue[0].id)
        // The PlaybackService the app's graph injected reports the play.
        app.until { backend.state.tracks.getValue(101).plays == 121 }

        // Away from the lists, the title shows only in the mini player.
        app.tab("Профиль")
        // Looks up a control by its content description, as icons carry no text.
        fun icon(description: String) = compose.onNodeWithContentDescription(description)
        icon("Пауза").performClick()
        app.until { !player.state.value.isPlaying }
        icon("Играть").performClick()
        app.until { player.state.value.isPlaying }
        app.click("Северное сияние")
        app.until { compose.onAllNodesWithContentDescription("Свернуть").fetchSemanticsNodes().isNotEmpty() }
        icon("Свернуть").performClick()
        app.until { compose.onAllNodesWithContentDescription("Свернуть").fetchSemanticsNodes().isEmpty() }

        // queue[1] is the next entry from the queue captured at first play.
        icon("Следующий").performClick()
        app.until { player.state.value.trackId == queue[1].id }
        app.waitFor(queue[1].title)

        // A guest's like goes to the sign-in; signed in, it reaches the server.
        icon("Лайк").performClick()
        // The sign-in screen's text shows that the like opened sign-in instead of calling the
        // server.
        app.waitFor("Забыли пароль?")
        // Signs in through the app's own AuthRepository, so the app's screens see the new session.
        app.call { app.activity.auth.login("demo@gardelix.test", "demo12345") }
        app.back()
        // This is the backend's live map for the track, read again later under the state lock.
        val likes = backend.state.tracks.getValue(queue[1].id).likes
        assertFalse(likes.containsKey(1))
        icon("Лайк").performClick()
        app.until { synchronized(backend.state) { likes.containsKey(1) } }

        // Errors come up as snackbars: a like the server refuses, a track the player cannot open.
        synchronized(backend.state) { backend.state.tracks.getValue(queue[1].id).published = false }
        icon("Лайк").performClick()
        app.waitFor("Трек не найден")
        // Advances the main looper's clock by ten seconds, which runs delayed work posted in that
        // span before the next error is provoked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10))
        // A null media info leaves the shadow player unable to open any further source.
        ShadowMediaPlayer.setMediaInfoProvider { null }
        icon("Следующий").performClick()
        app.waitFor("Не удалось воспроизвести трек")
    }

    @Test fun `a resume refreshes the balance and the unread count and reopens the realtime socket, a session the server ended signs out to home`() {
        app.start(user = "demo")
        val auth = app.activity.auth
        val state = backend.state
        // True while user 1 has at least one open app socket on the backend.
        fun socketOpen() = synchronized(state) { state.appSockets[1].orEmpty().isNotEmpty() }
        app.until { socketOpen() }
        @Suppress("UNCHECKED_CAST")
        val scenario = app.scenario!!
        // Moving from RESUMED down to STARTED pauses the activity, which the wait below shows
        // closes the socket.
        scenario.moveToState(Lifecycle.State.STARTED)
        app.until { !socketOpen() }
        // The baseline is taken before seeding one more notification, so only the resume's refresh
        // can raise the count by one.
        val unread = auth.unread.value
        synchronized(state) {
            state.users.getValue(1).balance = 321
            state.notify(1, state.users[2], "follow", "Мира Лис подписалась", "", NotificationTarget("user", userSlug = "mira"))
        }
        // The resume has to reopen the socket and bring in the new balance and unread count
        // together.
        scenario.moveToState(Lifecycle.State.RESUMED)
        app.until { socketOpen() && auth.me.value?.balance == 321 && auth.unread.value == unread + 1 }

        app.tab("Профиль")
        // Dropping the token on the server ends the session while the app still holds it, so the
        // next resume's refresh is refused.
        synchronized(state) { state.tokens.remove(auth.token.value) }
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        app.waitFor("Вы вышли из аккаунта")
        // Signing out returns the app to the home tab.
        compose.onNode(hasText("Главная") and isSelectable()).assertIsSelected()
    }

    @Test fun `after a sign-in the hub shows the unread count and opens the messages and the game`() {
        val state = backend.state
        synchronized(state) {
            // Two notifications for user 1 give an unread count of 2 on the hub's row.
            repeat(2) { state.notify(1, state.users[2], "follow", "Мира Лис подписалась", "", NotificationTarget("user", userSlug = "mira")) }
        }
        app.start(user = "demo")
        app.tab("Профиль")
        app.waitFor("Профиль")
        app.scrollTo("Уведомления")
        // The row merges its label and count, so one node matches both texts.
        compose.onNode(hasText("Уведомления") and hasText("2")).assertExists()

        app.scrollTo("Сообщения").performClick()
        app.waitFor("Диалогов пока нет")
        // Returns to the hub so the next row can be scrolled to.
        compose.onNodeWithContentDescription("Назад").performClick()
        app.scrollTo("Раздача токенов").performClick()
        app.waitFor("Колесо фортуны")
    }
}
