package com.brabetro.dono25.data.local

/**
 * Stores the flag under "use_system_theme", overwriting the previous value rather than merging.
 */
private class SaveUseSystemThemeIo(private val store: LocalDataStore, private val enabled: Boolean) {
    fun run() {
        store.prefs.edit().putBoolean("use_system_theme", enabled).apply()
    }
}
