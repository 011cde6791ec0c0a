// Stand-in for media3's Player, PlaybackException, C and AudioAttributes
// (androidx.media3:media3-common), which cannot be had here. Called members only.
package androidx.media3.common

interface Player {
    /** Told on the main Looper. */
    interface Listener {
        fun onPlaybackStateChanged(playbackState: Int) {}
        fun onIsPlayingChanged(isPlaying: Boolean) {}
        fun onPlayerError(error: PlaybackException) {}
    }

    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
    }
}

/**
 * Carries no error code, unlike media3's PlaybackException, whose constructor also takes one.
 */
class PlaybackException(message: String?, cause: Throwable?) : Exception(message, cause)

object C {
    const val TIME_UNSET = Long.MIN_VALUE + 1
    const val USAGE_MEDIA = android.media.AudioAttributes.USAGE_MEDIA
    const val AUDIO_CONTENT_TYPE_MUSIC = android.media.AudioAttributes.CONTENT_TYPE_MUSIC
    const val ENCODING_PCM_16BIT = android.media.AudioFormat.ENCODING_PCM_16BIT
}

class AudioAttributes private constructor(val usage: Int, val contentType: Int) {
    class Builder {
        private var usage = C.USAGE_MEDIA
        private var contentType = 0

        fun setUsage(usage: Int) = apply { this.usage = usage }
        fun setContentType(contentType: Int) = apply { this.contentType = contentType }
        fun build() = AudioAttributes(usage, contentType)
    }
}
