/*
 * Connects playback state to song recognition for the station stream. When a stream plays, it
 * builds a recognizer for that URL through StreamRecognizerProvider, collects its events and sends
 * matched title, artist and artwork to NowPlayingRegistry. preloadStationInfo fills in the station
 * name, stream URL and fallback artwork from LocalDataStore. The mutable fields are only changed
 * from coroutines on one main-thread scope. release cancels that scope, so it must be the last
 * call.
 */
package com.brabetro.dono25.services

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log

import com.brabetro.dono25.R
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.shazam.RecognitionEvent
import com.brabetro.dono25.shazam.StreamRecognizer
import com.brabetro.dono25.shazam.StreamRecognizerProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NowPlayingMetadataUpdater(context: Context) {

    private val appContext = context.applicationContext
    /**
     * SupervisorJob keeps one failing child from cancelling the others, and Main.immediate keeps
     * every change to the fields below on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val dataStore = LocalDataStore(appContext)

    private var recognizer: StreamRecognizer? = null
    private var collectJob: Job? = null
    private var activeStreamUrl: String? = null
    /**
     * Limits an Unauthorized error to one token-clearing restart until a successful match resets
     * it.
     */
    private var tokenRefreshAttempted = false

    fun preloadStationInfo() {
        scope.launch {
            val appLite = dataStore.getAppLite()
            val bootstrap = dataStore.getBootstrap()
            val streams = dataStore.getAudioStreams()
            val callsign = appLite?.app?.title ?: bootstrap?.app?.title
            val streamUrl = streams?.audio_streams?.firstOrNull()?.url
            val posterUrl = resolveStationPosterUrl()

            NowPlayingRegistry.updatePlayback(
                streamUrl = streamUrl,
                stationName = callsign
            )

            // The station poster URL is preferred; without one, the launcher icon bitmap is used,
            // which may itself be null.
            if (posterUrl != null) {
                NowPlayingRegistry.setFallbackArtwork(posterUrl)
            } else {
                NowPlayingRegistry.setFallbackArtworkBitmap(loadAppIconBitmap())
            }
        }
    }

    fun onPlaybackChanged(isPlaying: Boolean, streamUrl: String?) {
        if (!isPlaying) {
            stop()
            return
        }
        start(streamUrl)
    }

    fun onStreamChanged(streamUrl: String?, isPlaying: Boolean) {
        if (!isPlaying) return
        start(streamUrl)
    }

    fun release() {
        stop()
        scope.cancel()
    }

    private fun start(streamUrl: String?) {
        // A null or blank URL such as "  " returns here without stopping any recognizer that is
        // already running.
        val normalized = streamUrl?.trim()?.takeIf { it.isNotBlank() } ?: return
        // The same URL with a live job does not restart, so repeated playback or stream callbacks
        // are harmless.
        if (normalized == activeStreamUrl && collectJob?.isActive == true) return

        // stop() clears activeStreamUrl, so the new URL is assigned after it.
        stop()
        activeStreamUrl = normalized

        collectJob = scope.launch {
            val newRecognizer = StreamRecognizerProvider.create(appContext, normalized)
            recognizer = newRecognizer

            // UNDISPATCHED begins collecting before newRecognizer.start() runs below, so the
            // earliest events are not missed.
            launch(start = CoroutineStart.UNDISPATCHED) {
                newRecognizer.events.collect { event ->
                    when (event) {
                        is RecognitionEvent.Match -> {
                            handleMatch(event)
                        }
                        is RecognitionEvent.Error -> {
                            // Runs in its own coroutine because handleError calls stop(), which
                            // cancels collectJob, the parent of this collector.
                            scope.launch {
                                handleError(event.message)
                            }
                        }
                        is RecognitionEvent.Status -> {
                            if (event.message.startsWith("Match warning:")) {
                                Log.w(TAG, "ShazamKit warning: ${event.message}")
                            }
                        }
                    }
                }
            }

            newRecognizer.start()
        }
    }

    private fun stop() {
        collectJob?.cancel()
        collectJob = null
        // old.stop() runs in a new coroutine on scope rather than inside collectJob, so cancelling
        // that job does not prevent it.
        val old = recognizer
        recognizer = null
        activeStreamUrl = null
        if (old != null) {
            scope.launch { old.stop() }
        }
    }

    private suspend fun handleMatch(event: RecognitionEvent.Match) {
        val artwork = normalizeArtworkUrl(event.artworkUrl)
        val artworkFallback = artwork ?: resolveStationPosterUrl()

        NowPlayingRegistry.updateTrack(
            title = event.title,
            artist = event.artist,
            artworkUrl = artworkFallback
        )

        // After a match, a later Unauthorized error may again trigger one token refresh.
        tokenRefreshAttempted = false
    }

    private fun handleError(message: String) {
        Log.e(TAG, "ShazamKit error: $message")

        // The URL is saved first because stop() clears activeStreamUrl; start(url) then restarts
        // the same stream after the cached token is cleared.
        if (message.contains("Unauthorized", ignoreCase = true) && !tokenRefreshAttempted) {
            tokenRefreshAttempted = true
            val url = activeStreamUrl
            StreamRecognizerProvider.clearCachedToken()
            stop()
            start(url)
            return
        }

        if (message.contains("Missing Shazam developer token", ignoreCase = true)) {
            val url = activeStreamUrl
            stop()
            // Restoring the URL while the delay job is active makes start() with the same URL
            // return early, while a different URL cancels the pending retry.
            activeStreamUrl = url
            // Keep the stream selected and retry later
            collectJob = scope.launch {
                delay(30_000L)
                // Cleared before start() because this coroutine is still active; otherwise start's
                // check would match the URL and return without restarting.
                collectJob = null
                start(url)
            }
            return
        }

        // Reached on a repeated Unauthorized error: recognition stops, and the flag is reset so
        // the next start can try one refresh again.
        if (message.contains("Unauthorized", ignoreCase = true)) {
            stop()
            tokenRefreshAttempted = false
            return
        }
    }

    private suspend fun resolveStationPosterUrl(): String? {
        val theme = dataStore.getTheme() ?: "dark"
        val appLite = dataStore.getAppLite()
        val logos = appLite?.app?.logos ?: dataStore.getBootstrap()?.app?.logos
        val light = logos?.light?.url
        val dark = logos?.dark?.url
        // A missing theme counts as "dark"; any other value, such as "system", prefers light,
        // giving light ?: dark.
        val preferDark = when (theme) {
            "dark" -> true
            "light" -> false
            else -> false
        }
        val url = if (preferDark) dark ?: light else light ?: dark
        return normalizeArtworkUrl(url)
    }

    private fun loadAppIconBitmap(): Bitmap? {
        return try {
            BitmapFactory.decodeResource(appContext.resources, R.mipmap.ic_launcher)
        } catch (_: Exception) {
            null
        }
    }

    private fun normalizeArtworkUrl(url: String?): String? {
        val raw = url?.trim()?.takeIf { it.isNotBlank() } ?: return null
        return if (raw.startsWith("http://")) {
            "https://" + raw.removePrefix("http://")
        } else {
            raw
        }
    }

    companion object {
        private const val TAG = "NowPlayingUpdater"
    }
}
