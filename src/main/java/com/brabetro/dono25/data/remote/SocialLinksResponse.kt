package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

/**
 * Contains a list of social media links with icon media
 */
@JsonClass(generateAdapter = true)
data class SocialLinksResponse(
    val updated_at: String? = null,
    val updated_at_ts: Long? = null,
    val social_links: List<SocialLink>? = null
)
