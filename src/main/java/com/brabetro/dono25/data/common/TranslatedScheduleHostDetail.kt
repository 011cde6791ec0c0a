/*
 * Describes a schedule host whose names and roles are kept in maps keyed by language code and
 * decoded through Moshi's generated adapter.
 */
package com.brabetro.dono25.data.common

import com.brabetro.dono25.data.remote.MediaAsset
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TranslatedScheduleHostDetail(
    val slug: String? = null,
    val photo: MediaAsset? = null,
    val names: Map<String, String> = emptyMap(),
    val roles: Map<String, String> = emptyMap()
) {
    fun getName(language: String?): String? {
        var text = names[language]
        // For example, getName("en") with only "uz-latin" stored returns that name, and it returns
        // null when neither key exists.
        if (text == null) {
            text = names["uz-latin"]
        }
        return text
    }

    fun getRole(language: String?): String? {
        var text = roles[language]
        if (text == null) {
            text = roles["uz-latin"]
        }
        return text
    }
}
