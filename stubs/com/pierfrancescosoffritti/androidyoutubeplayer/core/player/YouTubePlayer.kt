// Stand-in for the YouTube player library's YouTubePlayer
// (com.pierfrancescosoffritti.androidyoutubeplayer:core), which cannot be had here: a plain player
// that plays nothing and records the video it was asked to load. Called members only.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player

class YouTubePlayer {
    /** The id of the video last asked for, and where it was to start. */
    var videoId: String? = null
        private set
    var startSeconds: Float = 0f
        private set

    fun loadVideo(videoId: String, startSeconds: Float) {
        this.videoId = videoId
        this.startSeconds = startSeconds
    }
}
