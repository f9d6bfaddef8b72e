package com.gardelix.app

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.gardelix.app.player.PlaybackService
import com.gardelix.stubs.StubBackend
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The app as it runs: GardelixApp's Hilt graph and MainActivity, started as the launcher, a push
 * tap or a link starts it, against [backend] (already started). A sign-in goes through the app's
 * own AuthRepository; [close] signs out, as the token's DataStore outlives a test.
 */
class RunningApp(val compose: ComposeTestRule, val backend: StubBackend) {
    val ctx: Context get() = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<MainActivity>? = null
    lateinit var activity: MainActivity

    /** Signs out and ends the activity; called before the stand-in shuts down. */
    fun close() {
        if (::activity.isInitialized) runBlocking { activity.auth.logout() }
        scenario?.close()
    }

    /** Starts MainActivity with [intent] (the launcher's by default), signed in as [user] if given. */
    fun start(user: String? = null, intent: Intent = Intent(ctx, MainActivity::class.java)): RunningApp {
        scenario = ActivityScenario.launch<MainActivity>(intent).onActivity { activity = it }
        if (user != null) runBlocking { activity.auth.login("$user@gardelix.test", "${user}12345") }
        compose.waitForIdle()
        return this
    }

    /** Playback as on a device: the player binds a real PlaybackService, whose MediaPlayer plays any source. */
    fun playback() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val service = Robolectric.buildService(PlaybackService::class.java).create().get()
        shadowOf(ctx as android.app.Application)
            .setComponentNameAndServiceForBindService(ComponentName(ctx, PlaybackService::class.java), service.onBind(null))
    }

    /** Waits until [text] shows (a substring with [substring]). */
    fun waitFor(text: String, substring: Boolean = false, timeout: Long = 10_000) =
        until(timeout) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /** Waits, running the main looper, until [done]. */
    fun until(timeout: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeout
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out; on screen: ${shown()}" }
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
            Thread.sleep(20)
        }
    }

    /** The texts on screen, for a failure's message. */
    fun shown(): List<String> =
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

    fun tab(label: String) {
        compose.onNode(hasText(label) and isSelectable()).performClick()
        compose.waitForIdle()
    }

    /** The node with [text], scrolled into view in the first scrolling list that holds it. */
    fun scrollTo(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        val lists = compose.onAllNodes(hasScrollToNodeAction())
        (0 until lists.fetchSemanticsNodes().size).firstOrNull { runCatching { lists[it].performScrollToNode(hasText(text, substring)) }.isSuccess }
        return compose.onAllNodes(hasText(text, substring)).onFirst()
    }

    /** Clicks the first node with [text], scrolled into view first where it is in a list. */
    fun click(text: String, substring: Boolean = false) {
        waitFor(text, substring)
        val node = compose.onAllNodes(hasText(text, substring)).onFirst()
        runCatching { node.performScrollTo() }
        node.performClick()
        compose.waitForIdle()
    }
}
