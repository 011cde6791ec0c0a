package com.brabetro.dono25.data.local

/**
 * Serializes the whole map to one JSON string, replacing any earlier "sections_ts" value.
 */
private class SaveSectionsTsIo(private val store: LocalDataStore, private val map: Map<String, Long>) {
    fun run() {
        store.prefs.edit()
            .putString("sections_ts", store.sectionsTsAdapter.toJson(map))
            .apply()
    }
}
