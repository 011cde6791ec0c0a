package com.brabetro.dono25.data.local

/**
 * Unlike the map readers, skips parsing when the key is absent, returning an immutable empty map.
 */
suspend fun LocalDataStore.getSectionsTs(): Map<String, Long> = io {
    prefs.getString("sections_ts", null)?.let { sectionsTsAdapter.fromJson(it) } ?: emptyMap()
}
