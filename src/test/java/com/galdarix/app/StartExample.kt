/*
 * Launches MainActivity against the stub forum server as the launcher would and lets deferred
 * start-up work run. It then prints what the server received and every text on screen, and checks
 * that the start reached the server. Last, it tries to save a PNG of the window. The server runs
 * once per class and is started before the activity exists. The empty compose rule launches
 * nothing: the scenario owns the activity, and the rule only reads the composed screen.
 */
package com.galdarix.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.ForumServer

/**
 * The start example (README): the stub forum server, the app pointed at it, MainActivity launched as Android
 * launches it; prints the texts on screen and saves target/start.png when native graphics runs here.
 * Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp") // a phone screen, so the feed shows below the carousel
class StartExample {

    companion object {
        private lateinit var server: ForumServer

        // before the Application (and its Retrofit) is made, so every request of the example reaches the stub
        @BeforeClass @JvmStatic fun startServer() { server = startStubForum() }

        @AfterClass @JvmStatic fun stopServer() = server.close()
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // let the deferred start-up work (STARTUP_DEFER_MS) run: 25 rounds of 100 ms on the main clock
            var rounds = 0
            waitFor { ++rounds > 25 }
            println("== stub received ==")
            server.events.forEach { println("${it.event}  X-Device-Id: ${it.headerDeviceId}") }
            // Read from the unmerged tree, so each text node is visited where it sits rather than
            // folded into a merging parent.
            val root = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()
            println("== on screen ==")
            texts(root).forEach { println(it) }
            // Fails the test with IllegalStateException unless the stats events open and heartbeat
            // and a request for /home all reached the server.
            check(server.events.map { it.event }.containsAll(listOf("open", "heartbeat")) && server.requests.any { it.path.endsWith("/home") }) { "the start missed the stub" }
            // Any failure while drawing or writing the screenshot is only printed, so the example
            // passes without it.
            runCatching {
                val png = File("target/start.png")
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    // createBitmap throws for a zero width or height; that failure lands in
                    // onFailure.
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                println("screenshot: ${png.absolutePath}")
            }.onFailure { println("no screenshot: ${it.message}") }
        }
    }

    /**
     * Depth-first: a node's own texts come before those of its children, in child order.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
}
