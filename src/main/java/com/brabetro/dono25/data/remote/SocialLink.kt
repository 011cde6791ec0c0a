/*
 * Moshi model of one social link, holding both an icon string and an optional icon_media asset.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SocialLink(
    val label: String? = null,
    val url: String? = null,
    val icon: String? = null,
    val icon_media: MediaAsset? = null
)
