/*
 * Runs the app outside a test suite: main hands AppHost to JUnitCore, since Robolectric builds its
 * Android sandbox only through its JUnit runner. AppHost launches MainActivity with the Compose
 * rule against a StubBackend, waits until text appears, prints every shown text and saves a PNG of
 * the window. The exit status reports whether that single run passed.
 */
package com.gardelix.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.gardelix.stubs.StubBackend
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The start: runs the app on this machine. Robolectric (the Android host here) builds its sandbox
 * only through its JUnit runner, so main() hands one host class to JUnitCore.
 * Run: mvn -q test-compile exec:exec@run-app
 */
object RoboMain {
    @JvmStatic
    fun main(args: Array<String>) {
        // JUnitCore runs AppHost's single test inside Robolectric's runner and collects any
        // failures.
        val result = JUnitCore().run(AppHost::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        // A nonzero exit lets a calling build or script detect the failed run.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/** The host's part only (not a test: surefire's includes don't match it). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    // The backend stand-in, started before the app builds its graph, and the app pointed at it.
    private val backend = StubBackend().start().also { System.setProperty("gardelix.api.url", it.baseUrl) }

    /**
     * The rule launches MainActivity after the field above has started the backend.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun host() {
        // Over eight texts is taken as the screen having loaded its content.
        compose.waitUntil(10_000) { shownTexts().size > 8 }
        println("Gardelix on screen:")
        shownTexts().forEach { println("  $it") }
        // The gardelix.screenshot system property chooses the output file, defaulting under
        // target.
        val out = File(System.getProperty("gardelix.screenshot", "target/screen-home.png"))
        compose.runOnIdle {
            // The decor view's drawing holds real pixels because the class runs in native graphics
            // mode.
            val decor = compose.activity.window.decorView
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: $out")
        // No @After exists here, so the test stops the backend itself once the screenshot is
        // written.
        backend.shutdown()
    }

    private fun shownTexts(): List<String> =
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
}
