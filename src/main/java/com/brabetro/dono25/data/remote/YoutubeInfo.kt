/*
 * Holds YouTube video data parsed through a Moshi-generated adapter; each field defaults to null,
 * so keys missing from the JSON stay null.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class YoutubeInfo(
    val enabled: Boolean? = null,
    val is_live: Boolean? = null,
    val status: String? = null,
    val video_id: String? = null,
    val title: String? = null,
    val thumbnail: String? = null,
    val external_url: String? = null,
    val embed_url: String? = null,
    val last_checked: String? = null
)
