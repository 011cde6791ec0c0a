package com.brabetro.dono25.data.local

import com.brabetro.dono25.data.remote.HostDetail

/**
 * A missing key parses as "{}", so callers get an empty mutable map they can fill.
 */
suspend fun LocalDataStore.getHostsBySlug(): MutableMap<String, HostDetail> = io {
    hostDetailMapAdapter.fromJson(prefs.getString("hosts_by_slug", null) ?: "{}")?.toMutableMap() ?: mutableMapOf()
}
