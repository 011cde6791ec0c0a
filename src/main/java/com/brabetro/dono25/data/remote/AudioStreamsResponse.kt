/*
 * List of audio streams with the update time as text and as a number, where every field is
 * nullable.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AudioStreamsResponse(
    val updated_at: String? = null,
    val updated_at_ts: Long? = null,
    val audio_streams: List<AudioStream>? = null
)
