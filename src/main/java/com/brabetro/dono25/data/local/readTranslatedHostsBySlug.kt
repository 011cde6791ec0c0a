package com.brabetro.dono25.data.local

import com.brabetro.dono25.data.common.TranslatedHostDetail

/* ================================ i18n ================================ */

suspend fun LocalDataStore.getTranslatedHostsBySlug(): MutableMap<String, TranslatedHostDetail> = io {
    // Absent key defaults to "{}"; both missing data and a null parse give an empty mutable map.
    translatedHostDetailMapAdapter.fromJson(prefs.getString("translated_hosts_by_slug", null) ?: "{}")?.toMutableMap() ?: mutableMapOf()
}
