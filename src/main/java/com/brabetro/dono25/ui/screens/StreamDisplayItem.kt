package com.brabetro.dono25.ui.screens

import com.brabetro.dono25.data.remote.VideoStreamItem
import com.brabetro.dono25.data.remote.VideoStreamLive

/**
 * Lets one list mix live streams and recorded videos while a when expression covers both kinds.
 */
private sealed class StreamDisplayItem {
    data class Live(val stream: VideoStreamLive) : StreamDisplayItem()
    data class Video(val stream: VideoStreamItem) : StreamDisplayItem()
}
