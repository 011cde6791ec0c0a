/*
 * Caches one token from a suspend fetch function and serves it until its refresh time, then
 * fetches again. get runs under a coroutine Mutex, so only one fetch runs at a time. clear takes
 * the object monitor and bumps a generation counter, and get compares that counter after fetching
 * so that a clear during a fetch drops the result. Expiry comes from expires_at, or else from a
 * positive ttl_seconds added to the time the response arrived.
 */
package com.brabetro.dono25.shazam

import com.brabetro.dono25.data.remote.ShazamTokenResponse
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Thread-safe cache for the Shazam token. */
class ShazamTokenCache(
    private val fetch: suspend () -> ShazamTokenResponse?,
    private val nowSeconds: () -> Long = { System.currentTimeMillis() / 1000L }
) {
    private data class Entry(val token: String, val expiresAt: Long, val refreshAt: Long)

    private val mutex = Mutex()

    @Volatile private var entry: Entry? = null
    @Volatile private var generation: Long = 0L

    suspend fun get(): String = mutex.withLock {
        val now = nowSeconds()
        entry?.takeIf { it.refreshAt > now }?.let { return it.token }

        val startedGeneration = generation
        val response = fetch()
        val responseNow = nowSeconds()
        val parsed = response?.token?.trim().orEmpty()
        val expiresAt = response?.expires_at ?: response?.ttl_seconds?.takeIf { it > 0 }?.plus(responseNow)

        synchronized(this) {
            if (startedGeneration != generation) {
                // Cleared while fetching: drop the result.
                ""
            } else if (parsed.isNotBlank() && expiresAt != null && expiresAt > responseNow) {
                // Refresh a tenth of the lifetime early, between 1 second and 10 minutes.
                val earlyRefresh = ((expiresAt - responseNow) / 10).coerceAtLeast(1L).coerceAtMost(10 * 60L)
                // For example, a token that expires 3600 seconds from now gets earlyRefresh 360,
                // so it is refetched 360 seconds before it expires.
                entry = Entry(parsed, expiresAt, expiresAt - earlyRefresh)
                parsed
            } else {
                // If the fetch fails or gives no usable token, the old token is still returned
                // until its hard expiry; otherwise the result is an empty string.
                entry?.takeIf { it.expiresAt > responseNow }?.token.orEmpty()
            }
        }
    }

    @Synchronized
    fun clear() {
        generation += 1L
        entry = null
    }
}
