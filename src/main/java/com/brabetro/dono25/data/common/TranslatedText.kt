/*
 * Wraps a map of translations keyed by language code, decoded through Moshi's generated adapter.
 */
package com.brabetro.dono25.data.common

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TranslatedText(
    val translations: Map<String, String> = emptyMap()
) {
    fun getText(language: String?): String? {
        // Unlike the schedule lookups, this one still returns the first stored value when
        // "uz-latin" is absent, so only an empty map gives null.
        if (language != null && translations.containsKey(language)) {
            return translations[language]
        }
        // Fallback to uz-latin or any available
        return translations["uz-latin"] ?: translations.values.firstOrNull()
    }
}
