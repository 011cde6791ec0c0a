/*
 * Moshi-decoded server response with timestamps and per-key maps of timestamps and flags; every
 * field defaults to null.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdatesResponse(
    val server_ts: Long? = null,
    val updated_at: String? = null,
    val updated_at_ts: Long? = null,
    val sections_ts: Map<String, Long>? = null,
    val changed: Map<String, Boolean>? = null
)
