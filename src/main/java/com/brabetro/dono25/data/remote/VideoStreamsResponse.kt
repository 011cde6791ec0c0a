/*
 * Moshi-decoded response grouping live streams and video entries under one update time; either
 * list may be null.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VideoStreamsResponse(
    val updated_at: String? = null,
    val updated_at_ts: Long? = null,
    val live_streams: List<VideoStreamLive>? = null,
    val video_streams: List<VideoStreamItem>? = null
)
