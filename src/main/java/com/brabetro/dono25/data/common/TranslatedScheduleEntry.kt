/*
 * Carries one schedule entry, decoded through Moshi's generated adapter, with program titles and
 * descriptions held in maps keyed by language code. Both lookups try the requested language, then
 * the "uz-latin" entry, and return null if neither is present.
 */
package com.brabetro.dono25.data.common

import com.brabetro.dono25.data.remote.MediaAsset
import com.brabetro.dono25.data.remote.ScheduleHostDetail
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TranslatedScheduleEntry(
    val id: Int? = null,
    val start: String? = null,
    val end: String? = null,
    val start_ts: Long? = null,
    val end_ts: Long? = null,
    val programSlug: String? = null,
    val hosts: List<String>? = null,
    val cover: MediaAsset? = null,
    val hosts_details: List<ScheduleHostDetail>? = null,
    val programs: Map<String, String> = emptyMap(),
    val descriptions: Map<String, String> = emptyMap()
) {
    fun getProgram(language: String?): String? {
        var text = programs[language]
        // A null language also lands here, because no key in the map can match null.
        if (text == null) {
            text = programs["uz-latin"]
        }
        return text
    }

    fun getDescription(language: String?): String? {
        var text = descriptions[language]
        if (text == null) {
            text = descriptions["uz-latin"]
        }
        return text
    }
}
