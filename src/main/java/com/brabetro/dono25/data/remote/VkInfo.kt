/*
 * Holds a VK video block parsed through a Moshi-generated adapter; every field defaults to null,
 * so missing JSON keys stay null.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VkInfo(
    val enabled: Boolean? = null,
    val label: String? = null,
    val description: Map<String, String>? = null,
    val poster: MediaAsset? = null,
    val external_url: String? = null,
    val embed_url: String? = null,
    val is_available: Boolean? = null
)
