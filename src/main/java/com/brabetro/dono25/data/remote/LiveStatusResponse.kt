/*
 * Moshi model of the live status reply with YouTube and VK details; each field defaults to null,
 * so absent keys parse.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveStatusResponse(
    val updated_at: String? = null,
    val updated_at_ts: Long? = null,
    val is_live: Boolean? = null,
    val preferred: String? = null,
    val youtube: YoutubeInfo? = null,
    val vk: VkInfo? = null,
)
