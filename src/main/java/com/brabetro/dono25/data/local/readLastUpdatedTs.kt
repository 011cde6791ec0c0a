package com.brabetro.dono25.data.local

/**
 * Zero means never updated; reads run on Dispatchers.IO.
 */
suspend fun LocalDataStore.getLastUpdatedTs(): Long = io { prefs.getLong("last_updated_ts", 0L) }
