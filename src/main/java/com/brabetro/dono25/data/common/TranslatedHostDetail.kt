/*
 * Holds one host's detail as read by a Moshi-generated adapter, with every field optional and each
 * localized text kept as a map keyed by language code. Each getter looks up its map for the
 * requested language and falls back to the "uz-latin" entry when that key is absent. Maps missing
 * from the payload default to empty, so getters then return null.
 */
package com.brabetro.dono25.data.common

import com.brabetro.dono25.data.remote.MediaAsset
import com.squareup.moshi.JsonClass

/**
 * Full translated host payload (detail endpoint).
 * Fields omitted in API responses are treated as defaults.
 */
@JsonClass(generateAdapter = true)
data class TranslatedHostDetail(
    val slug: String? = null,
    val order: Int? = null,
    val photo: MediaAsset? = null,
    val shows: List<String>? = null,
    val socials: Map<String, Any?>? = null,
    val names: Map<String, String?> = emptyMap(),
    val roles: Map<String, String?> = emptyMap(),
    val bios: Map<String, String?> = emptyMap(),
    val experiences: Map<String, String?> = emptyMap(),
    val focuses: Map<String, String?> = emptyMap(),
    val quotes: Map<String, String?> = emptyMap(),
    val onAirTimes: Map<String, String?> = emptyMap(),
) {
    /**
     * Fallback happens only when the key is missing: with names {"ru" to null, "uz-latin" to
     * "Ali"}, "ru" gives null and "en" gives "Ali".
     */
    fun getName(language: String?): String? =
        names.getOrDefault(language, names["uz-latin"])

    fun getRole(language: String?): String? =
        roles.getOrDefault(language, roles["uz-latin"])

    fun getBio(language: String?): String? =
        bios.getOrDefault(language, bios["uz-latin"])

    fun getExperience(language: String?): String? =
        experiences.getOrDefault(language, experiences["uz-latin"])

    fun getFocus(language: String?): String? =
        focuses.getOrDefault(language, focuses["uz-latin"])

    fun getQuote(language: String?): String? =
        quotes.getOrDefault(language, quotes["uz-latin"])

    /**
     * Same lookup as the other getters; with an empty map the result is null.
     */
    fun getOnAirTime(language: String?): String? =
        onAirTimes.getOrDefault(language, onAirTimes["uz-latin"])
}
