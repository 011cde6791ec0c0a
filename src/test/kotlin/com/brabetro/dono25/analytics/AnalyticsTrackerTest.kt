/*
 * Runs one analytics session through the process-wide AnalyticsTracker against the test backend,
 * then checks the six events it sends by type, path and platform.
 */
package com.brabetro.dono25.analytics

import com.brabetro.dono25.TestBackend
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsTrackerTest {
    /**
     * fresh() clears the recorded analytics events, so only this test's events are grouped.
     */
    private val backend = TestBackend.fresh()

    private fun JsonObject.type() = this["event_type"].asString
    private fun JsonObject.payload(name: String) = this["payload"].asJsonObject[name].asString

    @Test
    fun aSessionFromStartToEndReachesTheBackend() = runBlocking {
        val tracker = AnalyticsTracker.getInstance(RuntimeEnvironment.getApplication())
        // The tracker is one per process: close a session an earlier test may have left open.
        tracker.endSession()
        tracker.startSessionIfNeeded()
        tracker.onScreenChanged("streams")
        tracker.endSession()

        // Each event is sent on its own coroutine, so they may arrive in any order.
        fun session() = backend.analyticsEvents.groupBy { it.payload("session_id") }.values
            .firstOrNull { events -> events.any { it.type() == "session_start" } }.orEmpty()
        TestBackend.until { session().size >= 6 }
        // The starting path is whatever screen the session began on, so it is read back from the
        // events rather than fixed.
        val start = session().first { it.type() == "session_start" }.payload("path")
        assertEquals(
            listOf("session_start $start", "page_view $start", "page_duration $start", "page_view /streams",
                "page_duration /streams", "session_end /streams").sorted(),
            session().map { "${it.type()} ${it.payload("path")}" }.sorted()
        )
        // Every event of the session carries the android_automotive platform.
        assertEquals(setOf("android_automotive"), session().map { it["platform"].asString }.toSet())
    }
}
