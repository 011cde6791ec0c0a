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
 * One radioapps stand-in per test JVM, with the audio stream and the recognition server beside it;
 * the app's address settings point at them before the app first reads them.
 */
object TestBackend {
    val appKeys = setOf("YOUR_API_KEY", "YOUR_AUTOMOTIVE_API_KEY", "YOUR_ANDROID_API_KEY", "YOUR_ANDROID_AUTOMOTIVE_API_KEY")

    /** Whether the recognition server takes the tokens the backend issued. */
    @Volatile var tokensAccepted = true

    val audio = AudioStreamServer(Songs.all).apply {
        start()
        System.setProperty("shazam.streamUrl", baseUrl)
        System.setProperty("nowplaying.streamUrl", baseUrl)
    }

    private val radioApps = RadioAppsBackend(appKeys, streamBaseUrl = audio.baseUrl).apply {
        start()
        System.setProperty("radioapps.baseUrl", baseUrl)
    }

    val recognition = RecognitionServer({ tokensAccepted && radioApps.isIssuedToken(it) }, Songs.all).apply {
        start()
        System.setProperty("shazamkit.baseUrl", baseUrl)
    }

    /** The stand-in with every key of the app accepted and nothing recorded yet. */
    fun fresh(): RadioAppsBackend = radioApps.apply {
        acceptedKeys = appKeys
        tokensAccepted = true
        calls.clear()
        analyticsEvents.clear()
        registrations.clear()
    }

    suspend fun until(check: suspend () -> Boolean) = withTimeout(10_000) { while (!check()) delay(20) }

    /** Runs the main Looper until [check] holds, waiting for background work in between. */
    fun idleUntil(timeoutMs: Long = 10_000, check: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(getMainLooper()).idle()
            if (check()) return
            check(System.currentTimeMillis() < end) { "Not reached in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }
}
