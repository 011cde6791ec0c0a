// Stand-in for the YouTube player library's AbstractYouTubePlayerListener
// (com.pierfrancescosoffritti.androidyoutubeplayer:core), which cannot be had here. Called members only.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

abstract class AbstractYouTubePlayerListener {
    open fun onReady(youTubePlayer: YouTubePlayer) {}
}
