/*
 * Holds one page's full JSON data through a Moshi-generated adapter; absent fields stay null.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PageDetail(
    val slug: String? = null,
    val order: Int? = null,
    val menu_label: String? = null,
    val title: String? = null,
    val content: String? = null,
    val hero: MediaAsset? = null
)
