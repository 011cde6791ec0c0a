/*
 * JSON body for reporting one analytics event, using the snake_case property names as the JSON
 * keys.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AnalyticsEventRequest(
    val platform: String,
    val installation_id: String,
    val event_type: String,
    val token_hash: String? = null,
    val happened_at_utc: String? = null,
    val payload: Map<String, String> = emptyMap()
)
