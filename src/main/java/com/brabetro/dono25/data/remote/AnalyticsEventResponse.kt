/*
 * Reply to an analytics event. Every field is nullable, so missing keys still parse.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AnalyticsEventResponse(
    val ok: Boolean? = null,
    val event_type: String? = null,
    val ts_utc: String? = null
)
