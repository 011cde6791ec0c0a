/*
 * Describes one live stream entry decoded by Moshi, with provider, availability flags and an
 * optional poster.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

/**
 * The flags are nullable Booleans, so a missing key reads as null rather than false.
 */
@JsonClass(generateAdapter = true)
data class VideoStreamLive(
    val id: String? = null,
    val provider: String? = null,
    val label: String? = null,
    val description: String? = null,
    val poster: MediaAsset? = null,
    val external_url: String? = null,
    val embed_url: String? = null,
    val enabled: Boolean? = null,
    val is_available: Boolean? = null,
    val is_live: Boolean? = null,
    val video_id: String? = null,
    val title: String? = null,
    val thumbnail: String? = null
)
