package com.brabetro.dono25

import android.os.Looper.getMainLooper
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import org.robolectric.Shadows.shadowOf
import servers.audio.AudioStreamServer
import servers.audio.Songs
import servers.radioapps.RadioAppsBackend
import servers.recognition.RecognitionServer

/**
 * One radioapps stand-in per test sandbox, with the audio stream and the recognition server beside
 * it; fresh() points the app's address settings at them before the app reads them.
 */
object TestBackend {
    /**
     * Every key the app may send; fresh() accepts all of them again.
     */
    val appKeys = setOf("YOUR_API_KEY", "YOUR_AUTOMOTIVE_API_KEY", "YOUR_ANDROID_API_KEY", "YOUR_ANDROID_AUTOMOTIVE_API_KEY")

    /** Whether the recognition server takes the tokens the backend issued. */
    @Volatile var tokensAccepted = true

    /**
     * The servers start on first use of this object and live for the whole sandbox.
     */
    val audio = AudioStreamServer(Songs.all).apply { start() }

    private val radioApps = RadioAppsBackend(appKeys, streamBaseUrl = audio.baseUrl).apply { start() }

    /**
     * A token passes only while tokensAccepted holds and radioApps issued it.
     */
    val recognition = RecognitionServer({ tokensAccepted && radioApps.isIssuedToken(it) }, Songs.all).apply { start() }

    /**
     * The stand-in with every key of the app accepted and nothing recorded yet, the settings
     * pointing at these servers (a Robolectric sandbox of another graphics mode has its own).
     */
    fun fresh(): RadioAppsBackend = radioApps.apply {
        // Set before the app reads them, so the app in this sandbox talks to these servers.
        System.setProperty("radioapps.baseUrl", baseUrl)
        System.setProperty("shazamkit.baseUrl", recognition.baseUrl)
        System.setProperty("shazam.streamUrl", audio.baseUrl)
        System.setProperty("nowplaying.streamUrl", audio.baseUrl)
        System.setProperty("buildconfig.shazamStreamUrl", audio.baseUrl)
        acceptedKeys = appKeys
        tokensAccepted = true
        // Cleared so each test sees only its own calls and events.
        calls.clear()
        analyticsEvents.clear()
        registrations.clear()
    }

    /**
     * Polls every 20 ms and throws TimeoutCancellationException after 10 s.
     */
    suspend fun until(check: suspend () -> Boolean) = withTimeout(10_000) { while (!check()) delay(20) }

    /** Runs the main Looper until [check] holds, waiting for background work in between. */
    fun idleUntil(timeoutMs: Long = 10_000, check: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // idle() runs only tasks already due, not future delayed ones.
            shadowOf(getMainLooper()).idle()
            if (check()) return
            check(System.currentTimeMillis() < end) { "Not reached in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }
}
