/*
 * Moshi model of a media file with its URL and nullable variant URLs.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MediaAsset(
    val id: Long? = null,
    val url: String? = null,
    val variants: Map<String, String?>? = null,
)
