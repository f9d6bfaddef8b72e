package com.gardelix.app

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.gardelix.stubs.StubBackend
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The whole app: GardelixApp's Hilt graph, MainActivity and the nav graph, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val backend = StubBackend().start().also { System.setProperty("gardelix.api.url", it.baseUrl) }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After fun stop() = backend.shutdown()

    @Test fun `starts on home with the backend's tracks, and the bottom bar opens each tab`() {
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Северное сияние").fetchSemanticsNodes().isNotEmpty() }
        for (tab in listOf("Поиск", "Создать", "Медиатека", "Профиль", "Главная")) {
            val item = compose.onNode(hasText(tab) and isSelectable())
            item.performClick()
            compose.waitForIdle()
            item.assertIsSelected()
        }
    }
}
