/*
 * Moshi model of one schedule slot decoded from JSON; every field defaults to null, so missing
 * keys decode without error.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * program and hosts decode through the adapters registered for the StringOrI18nMap and
 * StringListOrI18nMap qualifiers.
 */
@JsonClass(generateAdapter = true)
data class ScheduleEntry(
    val id: Int? = null,
    val start: String? = null,
    val end: String? = null,
    val start_ts: Long? = null,
    val end_ts: Long? = null,
    val programSlug: String? = null,
    @param:StringOrI18nMap @param:Json(name = "program") val program: String? = null,
    @param:StringListOrI18nMap @param:Json(name = "hosts") val hosts: List<String>? = null,
    val cover: MediaAsset? = null,
    val hosts_details: List<ScheduleHostDetail>? = null,
    val description: String? = null
)
