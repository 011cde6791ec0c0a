package com.brabetro.dono25.data.local

/**
 * Stores the timestamp under "last_updated_ts"; apply() queues the disk write and returns
 * immediately.
 */
private class SaveLastUpdatedTsIo(private val store: LocalDataStore, private val ts: Long) {
    fun run() {
        store.prefs.edit().putLong("last_updated_ts", ts).apply()
    }
}
