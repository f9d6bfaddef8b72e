/*
 * Wraps a launched MainActivity for the Robolectric tests: it starts the activity, signs in
 * through the app's AuthRepository and closes everything afterwards. The main looper is the only
 * place app callbacks run, so every wait goes through until, which idles the looper and Compose in
 * a loop. start reroutes the app's OkHttp dispatcher so calls are answered on the main thread;
 * call runs suspend app code on IO while until keeps the main thread answering it. The text
 * helpers scroll the lists by semantics actions to find nodes.
 */
package com.gardelix.app

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.gardelix.app.player.PlaybackService
import com.gardelix.stubs.StubBackend
import com.gardelix.app.data.offline.OfflineStore
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.Dispatcher as ServerDispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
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
    /**
     * Set only by start. Tests use it to move the activity through lifecycle states.
     */
    var scenario: ActivityScenario<MainActivity>? = null
        private set
    /**
     * Assigned inside onActivity during launch, so it is set once start returns.
     */
    lateinit var activity: MainActivity

    /** Signs out and ends the activity; called before the stand-in shuts down. */
    fun close() {
        // Logs out only when start ran, since without an activity no session exists.
        if (::activity.isInitialized) call { activity.auth.logout() }
        scenario?.close()
    }

    /** Starts MainActivity with [intent] (the launcher's by default), signed in as [user] if given. */
    fun start(user: String? = null, intent: Intent = Intent(ctx, MainActivity::class.java)): RunningApp {
        scenario = ActivityScenario.launch<MainActivity>(intent).onActivity { activity = it }
        // Reaches OfflineStore's private http client and swaps the executor of its dispatcher
        // before any sign-in call is made.
        callsOnMain(OfflineStore::class.java.getDeclaredField("http").apply { isAccessible = true }.get(activity.offline) as OkHttpClient)
        if (user != null) call { activity.auth.login("$user@gardelix.test", "${user}12345") }
        compose.waitForIdle()
        return this
    }

    /** Runs [block] while the stand-in answers each request whose path ends in [path] with error 500. */
    fun <T> failing(path: String, block: () -> T): T {
        // The backend's MockWebServer is private, so reflection reaches it in order to wrap its
        // dispatcher.
        val server = StubBackend::class.java.getDeclaredField("server").apply { isAccessible = true }.get(backend) as MockWebServer
        val stand = server.dispatcher
        server.dispatcher = object : ServerDispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.requestUrl!!.encodedPath.endsWith(path)) MockResponse().setResponseCode(500) else stand.dispatch(request)
        }
        // The finally block puts the original dispatcher back even when the block throws.
        return try { block() } finally { server.dispatcher = stand }
    }

    /** Runs [block] (app code that calls the API) off the main thread, which answers it. */
    fun <T> call(block: suspend () -> T): T {
        // The block runs on IO because its HTTP responses come through the main looper, which has
        // to be free to run them.
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        // until idles the main looper while waiting, and that is what lets the block's calls
        // complete.
        until(20_000) { result.isCompleted }
        // getCompleted returns the block's value, or throws what the block threw.
        @OptIn(ExperimentalCoroutinesApi::class)
        return result.getCompleted()
    }

    /**
     * The app's calls are made and answered on the main thread, which the test runs, so a screen's
     * coroutine goes on there after a call, as the app's main dispatcher has it do; the rule's test
     * dispatcher would go on in OkHttp's thread, where navigation and lifecycles refuse to run.
     * A WebSocket reads on its call's thread for as long as it is open, so it gets a thread of its own.
     */
    private fun callsOnMain(client: OkHttpClient) {
        val main = Handler(Looper.getMainLooper())
        val executor = object : AbstractExecutorService() {
            override fun execute(command: Runnable) {
                // OkHttp's queued async call exposes its request through getRequest, which is read
                // reflectively to tell sockets apart.
                val request = command.javaClass.getMethod("getRequest").invoke(command) as Request
                // A WebSocket upgrade would hold the main thread for as long as the socket is
                // open, so only those calls get a new thread.
                if (request.header("Upgrade") == "websocket") thread { command.run() } else main.post(command)
            }
            // The executor never shuts down; the dispatcher only needs execute.
            override fun shutdown() {}
            override fun shutdownNow() = mutableListOf<Runnable>()
            override fun isShutdown() = false
            override fun isTerminated() = false
            override fun awaitTermination(timeout: Long, unit: TimeUnit) = true
        }
        // Setting OkHttp's private executor field makes the dispatcher use this executor in place
        // of its own pool.
        Dispatcher::class.java.getDeclaredField("executorServiceOrNull").apply { isAccessible = true }.set(client.dispatcher, executor)
    }

    /** Playback as on a device: the player binds a real PlaybackService, whose MediaPlayer plays any source. */
    fun playback() {
        // Every source reports sixty seconds of media, so any track URL can play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val service = Robolectric.buildService(PlaybackService::class.java).create().get()
        // Binding to PlaybackService now returns this already-created service's binder.
        shadowOf(ctx as android.app.Application)
            .setComponentNameAndServiceForBindService(ComponentName(ctx, PlaybackService::class.java), service.onBind(null))
    }

    /** Waits until [text] shows (a substring with [substring]), scrolling the lists to it. */
    fun waitFor(text: String, substring: Boolean = false, timeout: Long = 10_000) = until(timeout) {
        // Each poll first checks the current screen and only then scrolls the lists looking for
        // the text.
        compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() || scrolledTo(text, substring)
    }

    /** Waits, running the main looper, until [done]. */
    fun until(timeout: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeout
        while (!done()) {
            // The check comes before idling, so a timeout reports what was on screen at the moment
            // it gave up.
            check(System.currentTimeMillis() < end) { "timed out; on screen: ${shown()}" }
            // Runs the work posted to the main looper, including the HTTP responses routed there
            // by callsOnMain.
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
            // The short sleep gives the backend and socket threads time to make progress between
            // polls.
            Thread.sleep(20)
        }
    }

    /** The texts on screen, for a failure's message. */
    fun shown(): List<String> =
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

    fun tab(label: String) {
        // Only the bottom bar's items are selectable, which keeps a screen title with the same
        // text from matching.
        compose.onNode(hasText(label) and isSelectable()).performClick()
        compose.waitForIdle()
    }

    /** The node with [text], scrolled into view in the scrolling list that holds it. */
    fun scrollTo(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        scrolledTo(text, substring)
        return compose.onAllNodes(hasText(text, substring)).onFirst()
    }

    /**
     * Scrolls each list down, then up, in steps until [text] shows. The scroll runs in the rule's test
     * dispatcher at the next idle, which performScrollToNode would wait for forever.
     */
    private fun scrolledTo(text: String, substring: Boolean): Boolean {
        fun shows() = compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
        val lists = compose.onAllNodes(hasScrollAction())
        // Reads the list's current vertical scroll position, or null when the node no longer has a
        // scroll range.
        fun at(i: Int) = runCatching { lists[i].fetchSemanticsNode().config[SemanticsProperties.VerticalScrollAxisRange].value() }.getOrNull()
        // Each list is scrolled down and then up, in steps of 300 for up to 40 steps, which covers
        // 12,000 in each direction.
        for (i in 0 until lists.fetchSemanticsNodes().size) for (by in listOf(300f, -300f)) {
            for (step in 0 until 40) {
                if (shows()) return true
                val before = at(i) ?: break
                lists[i].performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, by) }
                compose.waitForIdle()
                // An unchanged position means the list hit its end in that direction.
                if (at(i) == before) break
            }
        }
        return shows()
    }

    /** System back, as the device's button gives it. */
    fun back() {
        // Goes through the dispatcher, so the app's back handlers run as they would on a device.
        activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
    }

    /** Taps the switch on the row labelled [label]. */
    fun toggle(label: String) {
        // Takes the vertical midpoint of the row's label.
        val y = scrollTo(label).fetchSemanticsNode().let { it.positionInRoot.y + it.size.height / 2 }
        val switches = compose.onAllNodes(isToggleable())
        // Picks the first switch whose vertical span contains that midpoint. For example, a label
        // centered at 500 matches a switch at 480 that is 40 high.
        switches[switches.fetchSemanticsNodes().indexOfFirst { y - it.positionInRoot.y in 0f..it.size.height.toFloat() }].performScrollTo().performClick()
        compose.waitForIdle()
    }

    /** Clicks the first node with [text], scrolled into view first where it is in a list. */
    fun click(text: String, substring: Boolean = false) {
        waitFor(text, substring)
        val node = compose.onAllNodes(hasText(text, substring)).onFirst()
        // performScrollTo throws for a node with no scrolling parent, and that failure is ignored.
        runCatching { node.performScrollTo() }
        node.performClick()
        compose.waitForIdle()
    }
}
