/*
 * Holds an immutable snapshot of the current track and station. Its default stream URL comes from
 * the nowplaying.streamUrl system property, with a fixed fallback.
 */
package com.brabetro.dono25.services

import android.graphics.Bitmap

data class NowPlayingInfo(
    val title: String = "Live Radio",
    val artist: String = "",
    val artworkUrl: String? = null,
    val artworkBitmap: Bitmap? = null,
    val isPlaying: Boolean = false,
    val streamUrl: String = System.getProperty("nowplaying.streamUrl", "https://stream.example/live/shoutcast"),
    val stationId: String = "station_live",
    val stationName: String = "Live Radio"
)
