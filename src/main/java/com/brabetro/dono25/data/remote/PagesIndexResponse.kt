/*
 * One page of the page index: summaries plus pagination data and update time.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PagesIndexResponse(
    val updated_at: String? = null,
    val updated_at_ts: Long? = null,
    val pages: List<PageSummary>? = null,
    val meta: PaginationMeta? = null
)
