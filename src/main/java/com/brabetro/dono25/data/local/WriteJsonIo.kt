package com.brabetro.dono25.data.local

import com.squareup.moshi.JsonAdapter

private class WriteJsonIo(
    private val store: LocalDataStore,
    private val value: Any?,
    private val key: String,
    private val adapter: JsonAdapter<Any>,
) {
    // A null value removes the key instead of storing JSON.
    fun run() {
        // Each branch opens its own editor, so removal and write never share one edit.
        val p = store.prefs
        // Removing rather than writing keeps readers from seeing a stored JSON null for this key.
        if (value == null) p.edit().remove(key).apply()
        else p.edit().putString(key, adapter.toJson(value)).apply()
    }
}
