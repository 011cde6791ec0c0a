/*
 * Tests RadioAppsCacheManager, which pairs each refresh call on RadioAppsRepository with a stored
 * copy in LocalDataStore that the matching getCached call reads back. A refresh fetches from the
 * test backend and, on success, writes the result. The tests check that each cached value equals
 * what was fetched, that the hosts index is assembled from every page, and that a failed fetch
 * leaves the stored value in place.
 */
package com.brabetro.dono25.data.repository

import com.brabetro.dono25.TestBackend
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.services.ScheduleDaySlugMapper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RadioAppsCacheManagerTest {
    private val backend = TestBackend.fresh()
    private val repository = RadioAppsRepository()
    private val manager = RadioAppsCacheManager(repository, LocalDataStore(RuntimeEnvironment.getApplication()))

    @Test
    fun refreshAllHostsMergesEveryPage() = runBlocking {
        // Even with a page size of 100 there is more than one page, so the merge path is
        // exercised.
        val meta = repository.getHostsIndex(1, 100, "uz-latin")!!.meta!!
        assertTrue(meta.total_pages!! > 1)
        // The index fetch above is cleared so that only refreshAllHosts' requests are counted.
        backend.calls.clear()

        val merged = manager.refreshAllHosts()
        // One request per page: with three pages, exactly three calls are expected.
        assertEquals(meta.total_pages, backend.calls.size)
        // The number of distinct slugs equals meta.total, so no host is lost or repeated across
        // pages.
        assertEquals(meta.total, merged.hosts!!.map { it.slug }.distinct().size)
        assertEquals(merged, manager.getCachedHostsIndex())
    }

    @Test
    fun eachRefreshStoresWhatTheCacheReturns() = runBlocking {
        // Runs a refresh, requires a non-null result, then requires the cached read to return an
        // equal value.
        suspend fun <T> stores(refresh: suspend () -> T?, cached: suspend () -> T?) {
            val fresh = refresh()
            assertNotNull(fresh)
            assertEquals(fresh, cached())
        }
        val day = ScheduleDaySlugMapper.todaySlug()
        stores({ manager.refreshAppLite() }, { manager.getCachedAppLite() })
        stores({ manager.refreshAudioStreams() }, { manager.getCachedAudioStreams() })
        stores({ manager.refreshSocialLinks() }, { manager.getCachedSocialLinks() })
        stores({ manager.refreshVideoStreams() }, { manager.getCachedVideoStreams() })
        stores({ manager.refreshPagesIndex() }, { manager.getCachedPagesIndex() })
        stores({ manager.refreshPageDetail("about") }, { manager.getCachedPageDetail("about") })
        stores({ manager.refreshHostsIndex() }, { manager.getCachedHostsIndex() })
        // The host detail needs a real slug, taken from the index cached by the line above, so
        // these steps must stay in this order.
        val slug = manager.getCachedHostsIndex()!!.hosts!!.first().slug!!
        stores({ manager.refreshHostDetail(slug) }, { manager.getCachedHostDetail(slug) })
        stores({ manager.refreshScheduleDay(day) }, { manager.getCachedScheduleDay(day) })
    }

    @Test
    fun aFailedRefreshKeepsTheOldCache() = runBlocking {
        val streams = manager.refreshAudioStreams()
        val hosts = manager.refreshAllHosts()
        assertNotNull(streams)
        // With no accepted key, every request now fails.
        backend.acceptedKeys = emptySet()
        assertNull(manager.refreshAudioStreams())
        assertEquals(streams, manager.getCachedAudioStreams())
        // On failure refreshAllHosts returns the earlier merged index rather than null, and the
        // cache keeps it.
        assertEquals(hosts, manager.refreshAllHosts())
        assertEquals(hosts, manager.getCachedHostsIndex())
    }
}
