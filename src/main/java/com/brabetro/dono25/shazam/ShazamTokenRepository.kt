/*
 * Holds one process-wide ShazamTokenCache whose fetch calls the network API.
 */
package com.brabetro.dono25.shazam

import com.brabetro.dono25.data.remote.NetworkModule
import java.util.concurrent.CancellationException
import timber.log.Timber

/** Provides the cached Shazam developer token fetched from the API. */
object ShazamTokenRepository {
    private val cache = ShazamTokenCache(fetch = {
        try {
            NetworkModule.api.getShazamToken()
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (_: Exception) {
            Timber.w("Failed to fetch Shazam token")
            null
        }
    })

    suspend fun getDeveloperToken(): String = cache.get()

    fun clearCachedToken() = cache.clear()
}
