package com.brabetro.dono25

import android.content.Intent
import android.os.Looper.getMainLooper
import androidx.activity.compose.ComposeHost
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * MainActivity started as the program starts it, on the stand-ins of [TestBackend], and what its
 * screen shows. Screen sizes are Robolectric qualifiers, set before this is made.
 */
class AppScreen(backendUp: Boolean = true, intent: Intent? = null) {
    /** The stand-in, refusing every key (as a backend that is down fails each call) unless [backendUp]. */
    val backend = TestBackend.fresh().apply { if (!backendUp) acceptedKeys = emptySet() }
    /**
     * Built after backend, so the address settings are set before the app reads them; setup() runs
     * create, start and resume.
     */
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    val activity: MainActivity get() = controller.get()
    val host: ComposeHost get() = activity.composeHost!!

    /** Runs the main Looper and draws frames until [check] holds (fails after [timeoutMs]). */
    fun until(timeoutMs: Long = 15_000, check: () -> Boolean) {
        // The wall clock, not Looper time, bounds the wait; each pass runs 20 ms of Looper time
        // and draws a frame.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20))
            host.render()
            if (check()) return
            // The failure lists what is on screen, to show where the flow stopped.
            check(System.currentTimeMillis() < end) { "Not reached in $timeoutMs ms; on screen: ${host.texts()}" }
            Thread.sleep(20)
        }
    }

    /** Runs the main Looper and draws frames for [ms] of its time. */
    fun runFor(ms: Long) = repeat((ms / 20).toInt()) { until { true } }

    fun shows(text: String) = host.texts().any { it.contains(text) }

    fun waitFor(text: String) = until { shows(text) }

    /** Taps [text] (a text or an icon's description) once it can be found. */
    fun tap(text: String) {
        // host.tap throws while the target is not found, so it is retried until it appears; the
        // second until lets the tap take effect.
        until { runCatching { host.tap(text) }.isSuccess }
        until { true }
    }

    /** Opens the left navigation with a tap on the left fifth of the screen. */
    fun openMenu() {
        // 6 dp from the left edge, a third of the way down; tapAt takes pixels.
        host.tapAt(androidx.compose.ui.geometry.Offset(6 * host.density, host.size.height / 3f))
        until { true }
    }

    fun close() {
        controller.pause().stop().destroy()
    }
}
