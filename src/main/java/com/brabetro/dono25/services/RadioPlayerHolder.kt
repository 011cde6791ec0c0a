/*
 * Lazily builds one shared ExoPlayer using double-checked locking on a @Volatile field. release
 * frees that player and clears it, so the next get builds a fresh one.
 */
package com.brabetro.dono25.services

import android.content.Context
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer

object RadioPlayerHolder {
    @Volatile
    private var player: ExoPlayer? = null

    fun get(context: Context): ExoPlayer {
        return player ?: synchronized(this) {
            player ?: run {
                // The application context keeps the player from holding onto a shorter-lived
                // context.
                val appContext = context.applicationContext
                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .build()

                ExoPlayer.Builder(appContext)
                    .build()
                    .apply {
                        // true lets the player manage audio focus itself.
                        setAudioAttributes(audioAttributes, true)
                        // Playback pauses when the audio output becomes noisy, for example when
                        // headphones are unplugged.
                        setHandleAudioBecomingNoisy(true)
                    }
            }.also { created ->
                player = created
            }
        }
    }

    fun release() {
        synchronized(this) {
            player?.release()
            player = null
        }
    }
}
