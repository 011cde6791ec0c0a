/*
 * Tests UpdatePoller and RadioAppsSectionRefresher. The poller asks the updates endpoint for
 * section timestamps and compares them with the watermark saved in LocalDataStore. It refreshes
 * only the sections stamped after the watermark, moves the watermark past the newest stamp and
 * calls onSectionsRefreshed. A failed section, or a null answer, leaves the watermark unchanged.
 * Requests are identified by their path after "/mobile/", so each test can assert exactly which
 * endpoints were hit.
 */
package com.brabetro.dono25.services

import com.brabetro.dono25.TestBackend
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.remote.NetworkModule
import com.brabetro.dono25.data.remote.RadioAppsApiV2
import com.brabetro.dono25.data.remote.VideoStreamsResponse
import com.brabetro.dono25.data.repository.RadioAppsCacheManager
import com.brabetro.dono25.data.repository.RadioAppsRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RadioAppsSectionRefresherTest {
    private val backend = TestBackend.fresh()
    private val context = RuntimeEnvironment.getApplication()
    private val repository = RadioAppsRepository()
    private val dataStore = LocalDataStore(context)

    /**
     * For example, ".../mobile/schedule/day/x" becomes "schedule/day/x"; a set is used so repeated
     * requests count once.
     */
    private fun requested() = backend.calls.map { it.path.substringAfter("/mobile/") }.toSet()

    @Test
    fun thePollerRefreshesTheSectionsReportedChangedTellsItsCallerAndAdvances() {
        // In the data set vk_live, live_status and pages changed last.
        val newest = runBlocking { repository.updates(0)!!.sections_ts!!.values.max() }
        // Setting the watermark one below the newest stamp means only the sections carrying that
        // stamp count as changed.
        runBlocking { dataStore.saveLastUpdatedTs(newest - 1) }
        backend.calls.clear()

        var told = 0
        val poller = UpdatePoller(context, repository, dataStore)
        poller.onSectionsRefreshed = { told++ }
        poller.start()
        // Waits until the watermark has moved past the newest stamp.
        TestBackend.idleUntil { runBlocking { dataStore.getLastUpdatedTs() } > newest }
        poller.stop()
        assertEquals(1, told)
        // vk_live shares the video streams' refresh; live_status has none.
        assertEquals(setOf("updates", "video-streams", "pages"), requested())
    }

    @Test
    fun aSectionThatFailsLeavesTheWatermark() {
        val newest = runBlocking { repository.updates(0)!!.sections_ts!!.values.max() }
        runBlocking { dataStore.saveLastUpdatedTs(newest - 1) }
        backend.calls.clear()
        // Delegates every call to the real API except getVideoStreams, which returns null, so only
        // the video-streams refresh fails.
        val noVideos = RadioAppsRepository(object : RadioAppsApiV2 by NetworkModule.api {
            override suspend fun getVideoStreams(lang: String): VideoStreamsResponse? = null
        })
        // A 50 ms interval makes the second poll come quickly.
        val poller = UpdatePoller(context, noVideos, dataStore, pollIntervalMs = 50)
        poller.start()
        // The second poll begins after the first one has ended.
        TestBackend.idleUntil { backend.calls.count { it.path.endsWith("/updates") } >= 2 }
        poller.stop()
        // The failed video section keeps the watermark at its old value.
        assertEquals(newest - 1, runBlocking { dataStore.getLastUpdatedTs() })
    }

    @Test
    fun aNullAnswerLeavesTheWatermark() {
        runBlocking { dataStore.saveLastUpdatedTs(5) }
        // With no accepted key, the updates call returns null.
        backend.acceptedKeys = emptySet()
        var told = 0
        val poller = UpdatePoller(context, repository, dataStore)
        poller.onSectionsRefreshed = { told++ }
        poller.start()
        // Two calls are the primary key refused and the fallback refused, which together make one
        // updates request.
        TestBackend.idleUntil { backend.calls.size == 2 }
        // The extra 200 ms leaves time for any late handling of that null answer before the
        // checks.
        Thread.sleep(200)
        poller.stop()
        assertEquals(5L, runBlocking { dataStore.getLastUpdatedTs() })
        assertEquals(0, told)
    }

    @Test
    fun everySectionIsRefreshedWhenNoneIsNamedChanged() = runBlocking {
        // A null change set with forceRefreshAll refreshes every section, including today's and
        // tomorrow's schedule days.
        RadioAppsSectionRefresher(RadioAppsCacheManager(repository, dataStore)).refreshSections(null, forceRefreshAll = true)
        val today = ScheduleDaySlugMapper.todaySlug()
        val tomorrow = ScheduleDaySlugMapper.tomorrowSlug()
        assertEquals(
            setOf("app-lite", "audio-streams", "social-links", "video-streams", "pages", "hosts",
                "schedule/day/$today", "schedule/day/$tomorrow"),
            requested()
        )
    }
}
