/*
 * Describes one video entry decoded from JSON by Moshi, with an optional poster asset.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

/**
 * Every property defaults to null, so missing JSON keys decode without error.
 */
@JsonClass(generateAdapter = true)
data class VideoStreamItem(
    val id: String? = null,
    val label: String? = null,
    val status: String? = null,
    val description: String? = null,
    val embed_url: String? = null,
    val external_url: String? = null,
    val poster: MediaAsset? = null,
    val addedAt: String? = null
)
