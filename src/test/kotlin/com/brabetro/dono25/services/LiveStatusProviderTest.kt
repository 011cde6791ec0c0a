/*
 * Tests LiveStatusProvider's in-memory cache. A second call within cacheTtlMs returns the same
 * object without a request. forceRefresh always fetches, and a call made after the TTL has passed
 * fetches again. Fetches are counted through the backend's recorded calls.
 */
package com.brabetro.dono25.services

import com.brabetro.dono25.TestBackend
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveStatusProviderTest {
    private val backend = TestBackend.fresh()

    @Test
    fun liveStatusIsFetchedAgainOnlyWhenForcedOrOlderThanItsCacheTime() = runBlocking {
        val provider = LiveStatusProvider(cacheTtlMs = 1_000)
        val first = provider.getLiveStatus()
        assertNotNull(first)
        assertSame(first, provider.getLiveStatus())
        assertEquals(1, backend.calls.size)

        provider.getLiveStatus(forceRefresh = true)
        assertEquals(2, backend.calls.size)

        // 1,100 ms is past the 1,000 ms TTL set above, so the next call must fetch.
        delay(1_100)
        provider.getLiveStatus()
        assertEquals(3, backend.calls.size)
    }
}
