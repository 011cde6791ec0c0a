package com.brabetro.dono25

import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import servers.radioapps.RadioAppsBackend

/**
 * One radioapps stand-in per test JVM; the app's API address setting points at it before
 * NetworkModule is first touched.
 */
object TestBackend {
    val appKeys = setOf("YOUR_API_KEY", "YOUR_AUTOMOTIVE_API_KEY", "YOUR_ANDROID_API_KEY", "YOUR_ANDROID_AUTOMOTIVE_API_KEY")

    private val radioApps = RadioAppsBackend(appKeys).apply {
        start()
        System.setProperty("radioapps.baseUrl", baseUrl)
    }

    /** The stand-in with every key of the app accepted and nothing recorded yet. */
    fun fresh(): RadioAppsBackend = radioApps.apply {
        acceptedKeys = appKeys
        calls.clear()
        analyticsEvents.clear()
        registrations.clear()
    }

    suspend fun until(check: suspend () -> Boolean) = withTimeout(10_000) { while (!check()) delay(20) }
}
