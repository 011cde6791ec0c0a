/*
 * Moshi envelope: one host profile plus string and numeric update stamps.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HostDetailResponse(
    val updated_at: String? = null,
    val updated_at_ts: Long? = null,
    val host: HostDetail? = null
)
