// Stand-in for the YouTube player library's YouTubePlayerView
// (com.pierfrancescosoffritti.androidyoutubeplayer:core), which cannot be had here: a plain black
// view for a video player that plays nothing. It follows the lifecycle it observes, reports ready to
// its listeners once its owner starts, and is released when the owner is destroyed or on release().
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener

class YouTubePlayerView(context: Context, attrs: AttributeSet? = null) : View(context, attrs), LifecycleEventObserver {
    val youTubePlayer = YouTubePlayer()
    private val listeners = mutableListOf<AbstractYouTubePlayerListener>()
    var isReady = false
        private set
    var isReleased = false
        private set

    init {
        setBackgroundColor(Color.BLACK)
    }

    fun addYouTubePlayerListener(listener: AbstractYouTubePlayerListener): Boolean = listeners.add(listener)

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Here ready follows the owner's start; the library signals it once its web player
            // loads.
            Lifecycle.Event.ON_START -> if (!isReady && !isReleased) {
                isReady = true
                listeners.toList().forEach { it.onReady(youTubePlayer) }
            }
            Lifecycle.Event.ON_DESTROY -> release()
            else -> Unit
        }
    }

    fun release() {
        isReleased = true
        listeners.clear()
    }
}
