package com.brabetro.dono25.data.local

import com.squareup.moshi.JsonAdapter

/**
 * Returns null when the key is absent or the adapter parses to null.
 */
private suspend fun <T> LocalDataStore.readJson(key: String, adapter: JsonAdapter<T>): T? = io {
    prefs.getString(key, null)?.let { raw -> adapter.fromJson(raw) }
}
