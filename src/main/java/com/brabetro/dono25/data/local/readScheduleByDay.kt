package com.brabetro.dono25.data.local

import com.brabetro.dono25.data.remote.ScheduleDayResponse

/* ================================ Schedule ================================ */

suspend fun LocalDataStore.getScheduleByDay(): MutableMap<String, ScheduleDayResponse> = io {
    // Defaults to "{}" when absent; a null parse also yields an empty mutable map, safe to modify.
    scheduleDayMapAdapter.fromJson(prefs.getString("schedule_by_day", null) ?: "{}")?.toMutableMap() ?: mutableMapOf()
}
