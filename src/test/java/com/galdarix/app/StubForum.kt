/*
 * Test helpers. One starts the stub forum and points the app at it through a system property; the
 * other pumps the main looper until a condition holds.
 */
package com.galdarix.app

import android.os.Looper
import androidx.test.espresso.Espresso
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import stubs.ForumServer

/** Starts the stub forum server and points the app's Retrofit at it (the galdarix.baseUrl setting). */
fun startStubForum(): ForumServer = ForumServer.start().also { System.setProperty("galdarix.baseUrl", it.baseUrl) }

/**
 * Runs the main looper (its clock included), lets a compose rule draw its pending frames (Espresso's idle, which
 * the rule joins) and waits for work on other threads until [done].
 */
fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    // done is checked before each round, so a condition that is already true returns at once. The
    // limit is wall time, while each round adds 100 ms to the looper clock.
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Espresso.onIdle()
        Thread.sleep(20)
    }
}
