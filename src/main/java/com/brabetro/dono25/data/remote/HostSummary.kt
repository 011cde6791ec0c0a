/*
 * Moshi model of a host's short listing fields; absent JSON fields become null.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HostSummary(
    val slug: String? = null,
    val name: String? = null,
    val role: String? = null,
    val on_air: String? = null,
    val photo: MediaAsset? = null
)
