/*
 * Tests PlaybackRecoveryManager's retries on the shared player: after a player error it reopens
 * the stream with a growing delay, but never after a user pause. Setup plays a working stream
 * first, then registers deadStream as the current stream so the retries target a URL that fails.
 * Attempts are counted as entries into STATE_BUFFERING. Time is advanced on Robolectric's main
 * looper, so each delay can be checked to the millisecond.
 */
package com.brabetro.dono25.services

import android.os.Looper.getMainLooper
import androidx.media3.common.Player
import com.brabetro.dono25.TestBackend
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlaybackRecoveryManagerTest {
    private val backend = TestBackend.fresh()
    private val context = RuntimeEnvironment.getApplication()
    private val audioService = AudioService(context)
    private val player = RadioPlayerHolder.get(context)
    /** The backend stand-in has no stream: opening it fails. */
    private val deadStream = "${backend.baseUrl}/stream/live"
    /**
     * The listener is added after the first stream is already playing, so that play is not
     * counted; each play of deadStream adds one.
     */
    private var attempts = 0

    init {
        // Playing resets the backoff that an earlier test may have left.
        audioService.play(TestBackend.audio.baseUrl)
        TestBackend.idleUntil { player.isPlaying }
        // Sets the stream that a retry is expected to reopen.
        NowPlayingRegistry.updatePlayback(streamUrl = deadStream)
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_BUFFERING) attempts++
            }
        })
    }

    @After
    fun release() {
        audioService.release()
        RadioPlayerHolder.release()
    }

    /**
     * The player drops back to STATE_IDLE when opening the stream fails.
     */
    private fun failed() = TestBackend.idleUntil { player.playbackState == Player.STATE_IDLE }

    private fun idleFor(ms: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun aPlayerErrorIsRetriedAfterOneSecondThenTwo() {
        audioService.play(deadStream)
        failed()
        assertEquals(1, attempts)
        // After 999 ms there is no retry yet; one more millisecond brings the second attempt, so
        // the first delay is exactly 1,000 ms.
        idleFor(999)
        assertEquals(1, attempts)
        idleFor(1)
        assertEquals(2, attempts)
        failed()
        // The second delay is doubled: nothing at 1,999 ms, and the third attempt at 2,000 ms.
        idleFor(1999)
        assertEquals(2, attempts)
        idleFor(1)
        assertEquals(3, attempts)
    }

    @Test
    fun aPlayerAttachedAgainAfterADetachIsStillRetried() {
        // Detaching and attaching the same player again must leave the retry listener working.
        PlaybackRecoveryManager.detach()
        PlaybackRecoveryManager.attach(player)
        audioService.play(deadStream)
        failed()
        idleFor(1000)
        assertEquals(2, attempts)
    }

    @Test
    fun resumeAfterAStopPlaysAgainAndWithNothingPlayedEndsStarting() {
        // After a stop, resume plays again and clears isStarting once playing.
        audioService.stop()
        audioService.resume()
        TestBackend.idleUntil { player.isPlaying && !audioService.isStarting.value }
        // After the release, a fresh AudioService has nothing to resume, so isStarting must not
        // stay true.
        RadioPlayerHolder.release()
        val fresh = AudioService(context)
        fresh.resume()
        assertFalse(fresh.isStarting.value)
        fresh.release()
    }

    @Test
    fun noRetryFollowsAUserPause() {
        audioService.play(deadStream)
        audioService.pause()
        failed()
        // A full minute of looper time brings no retry after a pause.
        idleFor(60_000)
        assertEquals(1, attempts)
    }
}
