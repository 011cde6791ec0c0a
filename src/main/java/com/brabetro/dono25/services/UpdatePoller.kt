/*
 * Polls a repository for changes since a stored timestamp, refreshes the sections it reports,
 * tells an optional callback on the main thread, then saves the server timestamp as the new
 * watermark. start launches one loop on a background scope, and stop cancels it. An error in a
 * cycle is logged, and the loop waits the interval and tries again.
 */
package com.brabetro.dono25.services

import android.content.Context
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.repository.RadioAppsCacheManager
import com.brabetro.dono25.data.repository.RadioAppsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The defaults pass one repository and data store into the cache manager as well, so the poller
 * and the cache share those instances.
 */
class UpdatePoller(
    private val context: Context,
    private val repository: RadioAppsRepository = RadioAppsRepository(),
    private val dataStore: LocalDataStore = LocalDataStore(context),
    private val cacheManager: RadioAppsCacheManager = RadioAppsCacheManager(repository, dataStore),
    private val sectionRefresher: RadioAppsSectionRefresher = RadioAppsSectionRefresher(cacheManager),
    private val pollIntervalMs: Long = 15000L
) {
    private var pollJob: Job? = null

    /**
     * SupervisorJob keeps the scope usable after a failed or cancelled job, so start can launch a
     * new loop later.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    var onSectionsRefreshed: (suspend () -> Unit)? = null

    fun start() {
        // This guard stops a second loop from running while one is active; a finished or cancelled
        // job lets start launch again.
        if (pollJob?.isActive == true) return

        pollJob = scope.launch {
            Timber.d("UpdatePoller: started")
            while (isActive) {
                try {
                    val since = dataStore.getLastUpdatedTs()
                    Timber.d("UpdatePoller: requesting updates since=%d", since)

                    val updates = repository.updates(since)
                    if (updates == null) {
                        Timber.w("UpdatePoller: updates response is null")
                    } else {
                        Timber.d(
                            "UpdatePoller: response server_ts=%s changed=%s sections_ts=%s",
                            updates.server_ts,
                            updates.changed,
                            updates.sections_ts
                        )
                        updates.sections_ts?.let { dataStore.saveSectionsTs(it) }

                        val changed = updates.changed
                        // A null changed list means the server named no sections, so the refresher
                        // is asked to refresh all of them.
                        val refreshAll = changed == null
                        // A failed section is rethrown after the callback, which still shows the rest.
                        val refreshed = runCatching { sectionRefresher.refreshSections(changed, refreshAll) }

                        onSectionsRefreshed?.let { callback ->
                            try {
                                withContext(Dispatchers.Main) {
                                    callback()
                                }
                            } catch (callbackError: Throwable) {
                                Timber.e(callbackError, "UpdatePoller: onSectionsRefreshed callback failed")
                            }
                        }

                        // Advance the watermark only after refresh/persist succeeds.
                        refreshed.getOrThrow()
                        // A null server_ts leaves the watermark as it was, so the next poll asks
                        // again from the same since.
                        updates.server_ts?.let { dataStore.saveLastUpdatedTs(it) }
                    }
                } catch (pollError: Throwable) {
                    Timber.e(pollError, "UpdatePoller: update loop failed")
                }

                // The delay sits outside the catch, so the cancellation thrown here by stop ends
                // the loop instead of being logged.
                delay(pollIntervalMs)
            }
            Timber.d("UpdatePoller: stopped update loop")
        }
    }

    fun stop() {
        // Cancel does not wait for the loop to finish; a running cycle stops at its next
        // suspension point.
        pollJob?.cancel()
        pollJob = null
        Timber.d("UpdatePoller: stopped")
    }
}
