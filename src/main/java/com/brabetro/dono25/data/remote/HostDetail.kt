/*
 * Moshi model of one host's full profile with photo, shows and socials; absent JSON fields stay
 * null.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Socials is a JSON object whose keys map to SocialLinkBasic entries.
 */
@JsonClass(generateAdapter = true)
data class HostDetail(
    val key: String? = null,
    val slug: String? = null,
    val order: Int? = null,
    val name: String? = null,
    val role: String? = null,
    val bio: String? = null,
    val experience: String? = null,
    val focus: String? = null,
    val quote: String? = null,
    val on_air: String? = null,
    val photo: MediaAsset? = null,
    val shows: List<String>? = null,
    @Json(name = "socials") val socials: Map<String, SocialLinkBasic>? = null
)
