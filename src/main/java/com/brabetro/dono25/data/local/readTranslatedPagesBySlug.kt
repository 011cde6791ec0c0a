package com.brabetro.dono25.data.local

import com.brabetro.dono25.data.common.TranslatedPageDetail

suspend fun LocalDataStore.getTranslatedPagesBySlug(): MutableMap<String, TranslatedPageDetail> = io {
    // Missing key or null parse returns an empty mutable map callers may add to.
    translatedPageDetailMapAdapter.fromJson(prefs.getString("translated_pages_by_slug", null) ?: "{}")?.toMutableMap() ?: mutableMapOf()
}
