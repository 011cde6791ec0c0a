/*
 * Same fields as PageDetail minus content, used as items in page index responses.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PageSummary(
    val slug: String? = null,
    val order: Int? = null,
    val menu_label: String? = null,
    val title: String? = null,
    val hero: MediaAsset? = null
)
