/*
 * Drives a shared ExoPlayer taken on first use and mirrors its state into the isPlaying, error and
 * isStarting flows. Commands act on the player directly, and the listener turns player callbacks
 * into flow updates. A play or resume sets isStarting, and the listener clears it on ready, a
 * playing change or an error. play and resume call initialize themselves. release detaches and
 * forgets the player, and a later play attaches it again.
 */
package com.brabetro.dono25.services

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * Direct playback control over the shared player.
 *
 * Starts CarMediaService as a foreground service whenever playback begins.
 */
class AudioService(private val context: Context) {

    /**
     * Null until initialize and again after release; safe calls make pause, stop and setVolume do
     * nothing then.
     */
    private var exoPlayer: ExoPlayer? = null

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _isStarting = MutableStateFlow(false)
    val isStarting: StateFlow<Boolean> = _isStarting.asStateFlow()

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_IDLE -> Timber.d("AudioService: playback idle")
                Player.STATE_BUFFERING -> Timber.d("AudioService: playback buffering")
                Player.STATE_READY -> {
                    Timber.d("AudioService: playback ready")
                    // Ready clears a stale error left from an earlier failure.
                    _error.value = null
                    _isStarting.value = false
                }
                Player.STATE_ENDED -> {
                    Timber.d("AudioService: playback ended")
                    _isPlaying.value = false
                }
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            Timber.d("AudioService: isPlaying changed to $isPlaying")
            _isPlaying.value = isPlaying
            // The registry gets the player's reported state, after pause and resume have already
            // pushed their expected one.
            NowPlayingRegistry.updatePlayback(isPlaying)
            _isStarting.value = false
        }

        override fun onPlayerError(error: PlaybackException) {
            Timber.e(error, "AudioService: playback error")
            // The exception message may be null; the fallback keeps error non-null so observers
            // see the failure.
            _error.value = error.message ?: "Unknown error"
            _isPlaying.value = false
            _isStarting.value = false
        }
    }

    fun initialize() {
        // The guard adds the listener once, so callbacks are not doubled. Volume is reset to 0.80
        // on each fresh attach, which overrides any earlier setVolume.
        if (exoPlayer == null) {
            exoPlayer = RadioPlayerHolder.get(context)
            exoPlayer?.addListener(playerListener)
            exoPlayer?.let { PlaybackRecoveryManager.attach(it) }
            exoPlayer?.volume = 0.80f // 80% volume
            Timber.d("AudioService: initialized with optimized volume")
        }
    }

    fun play(url: String) {
        try {
            Timber.d("AudioService: play requested for URL: $url")
            _isStarting.value = true

            initialize()
            ensureServiceStarted()

            val mediaItem = MediaItem.fromUri(url)
            exoPlayer?.apply {
                // Replaces any loaded item, so play with a new URL switches streams; prepare must
                // come before play loads it.
                setMediaItem(mediaItem)
                prepare()
                play()
            }
            // Recorded once the command is issued, before the player confirms anything.
            NowPlayingRegistry.updatePlayback(streamUrl = url)
            Timber.d("AudioService: playback started")
        } catch (e: Exception) {
            // Covers exceptions thrown here, such as a refused service start; failures while
            // loading arrive later through onPlayerError.
            Timber.e(e, "AudioService: error playing URL: $url")
            _error.value = e.message ?: "Failed to play stream"
            _isPlaying.value = false
            _isStarting.value = false
        }
    }

    fun pause() {
        try {
            exoPlayer?.pause()
            NowPlayingRegistry.updatePlayback(false)
            Timber.d("AudioService: paused")
            // Cleared here, so a pause issued while still starting doesn't leave the flag set.
            _isStarting.value = false
        } catch (e: Exception) {
            Timber.e(e, "AudioService: error pausing playback")
        }
    }

    fun resume() {
        try {
            // Set before the early return below, which therefore has to clear it again.
            _isStarting.value = true
            initialize()
            // Without an item from an earlier play(url) there is nothing to resume.
            if (exoPlayer?.mediaItemCount == 0) {
                _isStarting.value = false
                return
            }
            ensureServiceStarted()

            // Replays the item already set; a stopped or failed player is idle and is prepared again.
            exoPlayer?.apply {
                if (playbackState == Player.STATE_IDLE) prepare()
                play()
            }
            NowPlayingRegistry.updatePlayback(true)
            Timber.d("AudioService: resumed")
        } catch (e: Exception) {
            Timber.e(e, "AudioService: error resuming playback")
            _isStarting.value = false
        }
    }

    fun stop() {
        try {
            // Paused first: stop() alone leaves playWhenReady on, which recovery takes for a lost stream.
            exoPlayer?.pause()
            // Leaves the player idle, which resume detects and answers by preparing again.
            exoPlayer?.stop()
            _isPlaying.value = false
            _error.value = null
            _isStarting.value = false
            NowPlayingRegistry.updatePlayback(false)
            Timber.d("AudioService: stopped")
        } catch (e: Exception) {
            Timber.e(e, "AudioService: error stopping playback")
        }
    }

    fun setVolume(volume: Float) {
        try {
            // For example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
            val clamped = volume.coerceIn(0f, 1f)
            exoPlayer?.volume = clamped
            Timber.d("AudioService: volume set to $clamped")
        } catch (e: Exception) {
            Timber.e(e, "AudioService: error setting volume")
        }
    }

    fun release() {
        try {
            // Only this instance's listener is removed; release is not called on the player
            // itself.
            exoPlayer?.removeListener(playerListener)
            exoPlayer = null
            _isPlaying.value = false
            _error.value = null
            _isStarting.value = false
            Timber.d("AudioService: released")
        } catch (e: Exception) {
            Timber.e(e, "AudioService: error releasing player")
        }
    }

    private fun ensureServiceStarted() {
        val intent = Intent(context, CarMediaService::class.java)
        // On Android 8 and later, a service started this way must call startForeground soon after,
        // or the system stops it.
        ContextCompat.startForegroundService(context, intent)
    }
}
