package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

// --- Schedule --------------------------------------------------------
@JsonClass(generateAdapter = true)
data class ScheduleDaysResponse(
    val updated_at: String? = null,
    val updated_at_ts: Long? = null,
    val days: Map<String, String>? = null // día -> etiqueta
)
