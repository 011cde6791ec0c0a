/*
 * Moshi model for each entry of ScheduleEntry.hosts_details; every field is optional and defaults
 * to null.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScheduleHostDetail(
    val slug: String? = null,
    val name: String? = null,
    val role: String? = null,
    val photo: MediaAsset? = null
)
