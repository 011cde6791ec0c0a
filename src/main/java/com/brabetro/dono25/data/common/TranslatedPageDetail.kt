/*
 * Holds one page's detail as read by a Moshi-generated adapter, with titles and descriptions kept
 * per language code.
 */
package com.brabetro.dono25.data.common

import com.brabetro.dono25.data.remote.MediaAsset
import com.squareup.moshi.JsonClass

/**
 * Full translated page (detail endpoint).
 */
@JsonClass(generateAdapter = true)
data class TranslatedPageDetail(
    val slug: String? = null,
    val order: Int? = null,
    val featured: Boolean? = null,
    val thumb: MediaAsset? = null,
    val hero: MediaAsset? = null,
    val titles: Map<String, String?> = emptyMap(),
    val descriptions: Map<String, String?> = emptyMap()
) {
    /**
     * Returns the entry for language, or the "uz-latin" entry only when that key is absent; a key
     * present with a null value yields null.
     */
    fun getTitle(language: String?): String? =
        titles.getOrDefault(language, titles["uz-latin"])

    fun getDescription(language: String?): String? =
        descriptions.getOrDefault(language, descriptions["uz-latin"])
}
