package com.gardelix.app

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.gardelix.app.data.api.NotificationTarget
import com.gardelix.stubs.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The whole app: GardelixApp's Hilt graph, MainActivity and the nav graph, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val backend = StubBackend().start().also { System.setProperty("gardelix.api.url", it.baseUrl) }
    @get:Rule val compose = createEmptyComposeRule()
    private val app = RunningApp(compose, backend)

    @After fun stop() {
        app.close()
        backend.shutdown()
    }

    @Test fun `starts on home with the backend's tracks, and the bottom bar opens each tab`() {
        app.start()
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Северное сияние").fetchSemanticsNodes().isNotEmpty() }
        for (tab in listOf("Поиск", "Создать", "Медиатека", "Профиль", "Главная")) {
            val item = compose.onNode(hasText(tab) and isSelectable())
            item.performClick()
            compose.waitForIdle()
            item.assertIsSelected()
        }
        // Each label whole on one line, however narrow the screen.
        val layout = mutableListOf<TextLayoutResult>()
        compose.onNode(hasText("Медиатека"), useUnmergedTree = true).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layout) }
        assertEquals(1 to false, layout.single().let { it.lineCount to it.didOverflowWidth })
    }

    @Test fun `a push tap that starts the app opens its track`() {
        app.start(intent = Intent(app.ctx, MainActivity::class.java).putExtra("open_track", 101))
        app.waitFor("Слушать")
    }

    @Test fun `after a sign-in in the app, home shows the followed authors and the create tab its prices`() {
        app.start()
        app.tab("Создать")
        app.waitFor("Мастерская треков")
        app.tab("Главная")
        app.call { app.activity.auth.login("demo@gardelix.test", "demo12345") }
        app.until { runCatching { app.scrollTo("Из ваших подписок").assertExists() }.isSuccess }
        app.tab("Создать")
        app.waitFor("ток.", substring = true)
    }

    @Test fun `after a sign-in the hub shows the unread count and opens the messages and the game`() {
        val state = backend.state
        synchronized(state) {
            repeat(2) { state.notify(1, state.users[2], "follow", "Мира Лис подписалась", "", NotificationTarget("user", userSlug = "mira")) }
        }
        app.start(user = "demo")
        app.tab("Профиль")
        app.waitFor("Профиль")
        app.scrollTo("Уведомления")
        compose.onNode(hasText("Уведомления") and hasText("2")).assertExists()

        app.scrollTo("Сообщения").performClick()
        app.waitFor("Диалогов пока нет")
        compose.onNodeWithContentDescription("Назад").performClick()
        app.scrollTo("Раздача токенов").performClick()
        app.waitFor("Колесо фортуны")
    }
}
