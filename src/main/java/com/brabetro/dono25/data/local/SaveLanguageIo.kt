package com.brabetro.dono25.data.local

/**
 * Writes the language under the "language" key; apply() commits asynchronously, so nothing signals
 * failure.
 */
private class SaveLanguageIo(private val store: LocalDataStore, private val language: String) {
    fun run() {
        store.prefs.edit().putString("language", language).apply()
    }
}
