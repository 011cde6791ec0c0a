package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

// 🔹 Schedule
@JsonClass(generateAdapter = true)
data class ScheduleDayResponse(
    val updated_at: String? = null,
    val updated_at_ts: Long? = null,
    val day: String? = null,
    val label: String? = null,
    val schedule: List<ScheduleEntry>? = null
)
