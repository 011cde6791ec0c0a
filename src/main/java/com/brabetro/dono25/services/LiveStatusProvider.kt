package com.brabetro.dono25.services

import com.brabetro.dono25.data.remote.LiveStatusResponse
import com.brabetro.dono25.data.repository.RadioAppsRepository
import timber.log.Timber

/**
 * Caches live-status responses in memory for [cacheTtlMs].
 */
class LiveStatusProvider(
    private val repository: RadioAppsRepository = RadioAppsRepository(),
    private val cacheTtlMs: Long = 90_000L // 90 seconds
) {
    /**
     * Unsynchronized state; concurrent callers may both fetch and the last write wins.
     */
    private var cached: LiveStatusResponse? = null
    private var lastFetchTs: Long = 0L

    /**
     * Returns cached value if not expired, otherwise fetches fresh live-status.
     * If forceRefresh is true, will always fetch from server and update cache.
     */
    suspend fun getLiveStatus(forceRefresh: Boolean = false): LiveStatusResponse? {
        val now = System.currentTimeMillis()
        // Age is measured from the request start time, so a 90_000 ms TTL fetched at t=0 expires
        // at t=90_000 regardless of fetch duration.
        if (!forceRefresh && cached != null && (now - lastFetchTs) < cacheTtlMs) {
            Timber.d("LiveStatusProvider: returning cached live-status (age=%dms)", now - lastFetchTs)
            return cached
        }

        Timber.d("LiveStatusProvider: fetching live-status from API")
        val fresh = repository.getLiveStatus(forceRefresh)
        // A failed (null) fetch leaves the old cache and timestamp in place, so a stale entry
        // stays until a fetch succeeds; the caller still gets null.
        if (fresh != null) {
            cached = fresh
            lastFetchTs = now
        }
        return fresh
    }

    /** Clear cache. */
    fun clearCache() {
        cached = null
        lastFetchTs = 0L
    }
}
