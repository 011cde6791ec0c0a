package com.brabetro.dono25.data.local

/**
 * Writes the theme under the "theme" key; apply() persists asynchronously without reporting
 * errors.
 */
private class SaveThemeIo(private val store: LocalDataStore, private val theme: String) {
    fun run() {
        store.prefs.edit().putString("theme", theme).apply()
    }
}
