/*
 * Wraps one page with its update time, both as text and as a number.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PageDetailResponse(
    val updated_at: String? = null,
    val updated_at_ts: Long? = null,
    val page: PageDetail? = null
)
