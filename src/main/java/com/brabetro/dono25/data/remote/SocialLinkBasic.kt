package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

/**
 * Basic SocialLink without icon_media
 */
@JsonClass(generateAdapter = true)
data class SocialLinkBasic(
    val label: String? = null,
    val url: String? = null,
    val icon: String? = null
)
