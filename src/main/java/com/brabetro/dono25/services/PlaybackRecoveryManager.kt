/*
 * Restarts a radio stream on one attached ExoPlayer. attach installs a single listener: a player
 * error or the IDLE state schedules a retry, and READY or actual playback resets the backoff. A
 * retry waits the backoff delay, then reloads the current streamUrl from NowPlayingRegistry and
 * prepares and plays it. At most one retry is pending at a time, tracked by retryJob. detach
 * removes the listener and cancels pending work.
 */
package com.brabetro.dono25.services

import android.os.SystemClock
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

object PlaybackRecoveryManager {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var attachedPlayer: ExoPlayer? = null
    private var listener: Player.Listener? = null
    private var retryJob: Job? = null
    private var retryCount: Int = 0
    private var lastAttemptMs: Long = 0L
    private const val BASE_DELAY_MS = 1000L
    private const val MAX_DELAY_MS = 60_000L

    fun attach(player: ExoPlayer) {
        // Attaching the same player again is a no-op, so the listener is never added twice.
        if (attachedPlayer === player) return
        listener?.let { attachedPlayer?.removeListener(it) }
        attachedPlayer = player
        // The listener is created once and then reused when moving to another player.
        val l = listener ?: object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                Timber.w(error, "PlaybackRecovery: player error, scheduling retry")
                scheduleRetry("error")
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> resetRetries()
                    Player.STATE_IDLE -> scheduleRetry("idle")
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) resetRetries()
            }
        }.also { listener = it }

        player.addListener(l)
    }

    fun detach() {
        listener?.let { attachedPlayer?.removeListener(it) }
        attachedPlayer = null
        resetRetries()
        // Only the scope's jobs are cancelled: the scope stays usable, so a later attach recovers again.
        scope.coroutineContext.cancelChildren()
    }

    private fun scheduleRetry(reason: String) {
        val player = attachedPlayer ?: return
        // A user pause or stop leaves playWhenReady false, so no retry happens then.
        if (!player.playWhenReady) return
        // A non-null retryJob means a retry is already waiting, so repeated errors during the
        // delay do not stack more retries.
        if (retryJob != null) return
        val streamUrl = NowPlayingRegistry.nowPlaying.value.streamUrl.trim()
        if (streamUrl.isBlank()) return

        val delayMs = computeBackoffMs()
        Timber.d("PlaybackRecovery: scheduling retry in ${delayMs}ms (reason=$reason)")

        retryJob = scope.launch {
            delay(delayMs)
            // This is cleared before the checks below, so a failure after this attempt can
            // schedule the next retry.
            retryJob = null

            // The player may have been detached or paused during the delay, so both are checked
            // again here.
            val p = attachedPlayer ?: return@launch
            if (!p.playWhenReady) return@launch

            // The URL is read again because the station may have changed during the delay.
            val url = NowPlayingRegistry.nowPlaying.value.streamUrl.trim()
            if (url.isBlank()) return@launch

            lastAttemptMs = SystemClock.elapsedRealtime()
            p.setMediaItem(MediaItem.fromUri(url))
            p.prepare()
            p.play()
        }
    }

    // Exponential backoff, capped at MAX_DELAY_MS
    private fun computeBackoffMs(): Long {
        // Delays by retryCount: 0→1000, 1→2000, 2→4000, 3→8000, 4→16000, 5 and above→32000 ms.
        val exp = retryCount.coerceAtMost(5)
        val raw = BASE_DELAY_MS * (1 shl exp)
        retryCount += 1
        return raw.coerceAtMost(MAX_DELAY_MS)
    }

    /**
     * Called on READY, on playback starting, and on detach, so the next failure starts again at
     * 1000 ms.
     */
    private fun resetRetries() {
        retryCount = 0
        retryJob?.cancel()
        retryJob = null
    }
}
