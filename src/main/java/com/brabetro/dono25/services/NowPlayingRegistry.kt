/*
 * Keeps one process-wide now-playing state in a StateFlow, exposed read-only through nowPlaying,
 * and merges partial updates into it. Each text argument is trimmed and a blank becomes null, and
 * a null keeps the current value, so callers pass only the fields they know. Every write goes
 * through update, which applies the merge atomically against the latest value.
 */
package com.brabetro.dono25.services

import android.graphics.Bitmap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

object NowPlayingRegistry : NowPlayingSource {

    private val _nowPlaying = MutableStateFlow(NowPlayingInfo())
    override val nowPlaying: StateFlow<NowPlayingInfo> = _nowPlaying.asStateFlow()
    const val DEFAULT_TITLE = "Live Radio"

    fun updateTrack(
        title: String?,
        artist: String?,
        artworkUrl: String?,
        artworkBitmap: Bitmap? = null
    ) {
        val t = title?.trim()?.ifBlank { null }
        val a = artist?.trim()?.ifBlank { null }
        val u = artworkUrl?.trim()?.ifBlank { null }

        // Example: a call with only a new artwork URL clears any stored bitmap, while a call with
        // only a bitmap keeps the current URL and replaces the bitmap.
        _nowPlaying.update { cur ->
            val keepUrl = if (u == null) cur.artworkUrl else u
            // A new artwork URL replaces any previously set bitmap
            val keepBitmap = when {
                u != null -> null
                artworkBitmap != null -> artworkBitmap
                else -> cur.artworkBitmap
            }
            cur.copy(
                title = t ?: cur.title,
                artist = a ?: cur.artist,
                artworkUrl = keepUrl,
                artworkBitmap = keepBitmap
            )
        }
    }

    fun updatePlayback(
        isPlaying: Boolean? = null,
        streamUrl: String? = null,
        stationId: String? = null,
        stationName: String? = null
    ) {
        val su = streamUrl?.trim()?.ifBlank { null }
        val sid = stationId?.trim()?.ifBlank { null }
        val sname = stationName?.trim()?.ifBlank { null }

        _nowPlaying.update { cur ->
            val nextStationName = sname ?: cur.stationName
            // Without a real track title, show the station name instead
            val keepTitle = if (cur.title.isBlank() || cur.title == DEFAULT_TITLE) {
                nextStationName
            } else {
                cur.title
            }
            cur.copy(
                title = keepTitle,
                isPlaying = isPlaying ?: cur.isPlaying,
                streamUrl = su ?: cur.streamUrl,
                stationId = sid ?: cur.stationId,
                stationName = nextStationName
            )
        }
    }

    /**
     * Fills in artwork only when neither a URL nor a bitmap is present, so track artwork already
     * set by updateTrack is never replaced.
     */
    fun setFallbackArtwork(artworkUrl: String?) {
        // A null or blank argument returns early without touching the state.
        val u = artworkUrl?.trim()?.ifBlank { null } ?: return
        _nowPlaying.update { cur ->
            if (!cur.artworkUrl.isNullOrBlank() || cur.artworkBitmap != null) cur else cur.copy(artworkUrl = u)
        }
    }

    fun setFallbackArtworkBitmap(bitmap: Bitmap?) {
        if (bitmap == null) return
        _nowPlaying.update { cur ->
            if (!cur.artworkUrl.isNullOrBlank() || cur.artworkBitmap != null) cur else cur.copy(artworkBitmap = bitmap)
        }
    }
}
