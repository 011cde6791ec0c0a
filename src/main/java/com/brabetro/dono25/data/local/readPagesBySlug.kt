package com.brabetro.dono25.data.local

import com.brabetro.dono25.data.remote.PageDetail

/* ================================ Pages ================================ */

suspend fun LocalDataStore.getPagesBySlug(): MutableMap<String, PageDetail> = io {
    // Missing key or a null parse both yield a fresh empty mutable map.
    pageDetailMapAdapter.fromJson(prefs.getString("pages_by_slug", null) ?: "{}")?.toMutableMap() ?: mutableMapOf()
}
