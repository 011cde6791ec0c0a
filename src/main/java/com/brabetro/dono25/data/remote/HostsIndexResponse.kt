/*
 * Moshi model of a hosts list reply; every field defaults to null, so missing JSON keys still
 * parse.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HostsIndexResponse(
    val updated_at: String? = null,
    val updated_at_ts: Long? = null,
    val hosts: List<HostSummary>? = null,
    val meta: PaginationMeta? = null,
)
