package com.brabetro.dono25

import android.app.Service
import android.os.Looper
import androidx.activity.compose.ComposeHost
import androidx.compose.ui.geometry.Offset
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ServiceController

/**
 * The start command (README, "Start"), not a test: surefire leaves it out unless it is named with
 * -Dtest=Start. It starts the three stand-in servers on the loopback, points the app's settings at
 * them, starts App and MainActivity as a phone of -DwidthDp (by -DheightDp) would, saves the home
 * screen as a PNG once it has loaded from the backend stand-in, then taps each of -Dtaps
 * ("|"-separated on-screen texts, or "@x,y" in dp) in order and saves a PNG after each, into -Dout.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    /** The three stand-in servers, started once, with the settings pointing at them. */
    private val backend = TestBackend.fresh()

    /**
     * Services the app asked to start, destroyed after the activity at the end.
     */
    private val services = mutableListOf<ServiceController<Service>>()

    @Test
    fun start() {
        val widthDp = System.getProperty("widthDp", "411").toInt()
        // Default height: under 600 dp the 891/411 ratio (411 gives 891), otherwise 10/16 (800
        // gives 500).
        val heightDp = System.getProperty("heightDp", (if (widthDp < 600) widthDp * 891 / 411 else widthDp * 10 / 16).toString()).toInt()
        RuntimeEnvironment.setQualifiers("w${widthDp}dp-h${heightDp}dp-xhdpi")
        val out = File(System.getProperty("out", "target/start")).apply { mkdirs() }

        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val host = controller.get().composeHost!!
        // Home counts as loaded after a successful /app-lite call and a quiet spell.
        settle(host) { backend.calls.any { it.status == 200 && it.path.endsWith("/app-lite") } }
        save(host, File(out, "00-home.png"))
        val taps = System.getProperty("taps", "").split('|').filter { it.isNotBlank() }
        taps.forEachIndexed { index, tap ->
            println("start: tapping $tap")
            if (tap.startsWith("@")) {
                // dp to pixels: "@10,20" at xhdpi (density 2) taps (20, 40).
                val (x, y) = tap.drop(1).split(',').map { it.trim().toFloat() * host.density }
                host.tapAt(Offset(x, y))
            } else {
                host.tap(tap)
            }
            settle(host) { true }
            // Two-digit index and the tap's letters and digits, other runs as one underscore; a
            // third tap "Play now!" saves 03-Play_now.png.
            save(host, File(out, "%02d-%s.png".format(index + 1, tap.replace(Regex("[^\\p{L}\\p{N}]+"), "_").trim('_'))))
        }
        controller.pause().stop().destroy()
        services.forEach { it.destroy() }
    }

    /**
     * Runs the main Looper, drawing frames as a screen does, until [ready] holds and the backend
     * stand-in has had no call for a second and a half (30 s at most).
     */
    private fun settle(host: ComposeHost, ready: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        // -1 so the first pass always counts as a change and restarts the quiet time.
        var calls = -1
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Between Looper runs, since the app may ask for a service during any of them.
            startRequestedServices()
            host.render()
            Thread.sleep(50)
            if (backend.calls.size != calls) {
                calls = backend.calls.size
                quietSince = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - quietSince > 1500 && ready()) {
                return
            }
        }
    }

    /** The host's part of startService: each requested service is created and given its intent. */
    private fun startRequestedServices() {
        val context = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            // nextStartedService removes what it returns; null ends the loop.
            val intent = context.nextStartedService ?: return
            @Suppress("UNCHECKED_CAST")
            val service = Class.forName(intent.component!!.className) as Class<Service>
            // startId counts from 1 over all services started in this run.
            services += Robolectric.buildService(service, intent).create().startCommand(0, services.size + 1)
        }
    }

    private fun save(host: ComposeHost, file: File) {
        host.savePng(file)
        println("start: saved ${file.path}; on screen: " + host.texts().joinToString(" | ") { it.replace("\n", "\\n") })
    }
}
