/*
 * Runs a stream-based song recognizer and turns its events into one UI state flow. start() builds
 * a recognizer from the provider, collects its status, match and error events, and then starts it.
 * stop(), the error handlers and onCleared tear it down through the shared recognizer and
 * collectJob fields. A match with any non-blank title, artist or id is saved to the local playlist
 * and also goes to a recent-artists list and to NowPlayingRegistry. On an error, the code picks
 * between a delayed retry, one token refresh and an immediate restart.
 */
package com.brabetro.dono25.shazam

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.local.ShazamTrack
import com.brabetro.dono25.services.NowPlayingRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ShazamViewModel(application: Application) : AndroidViewModel(application) {
    private val _uiState = MutableStateFlow(ShazamUiState())
    val uiState: StateFlow<ShazamUiState> = _uiState.asStateFlow()

    private var collectJob: Job? = null
    private val dataStore = LocalDataStore(application)
    private var recognizer: StreamRecognizer? = null
    /**
     * Allows a single cache-clearing retry after an Unauthorized error. Each successful match
     * resets it, so a later expiry can refresh again.
     */
    private var tokenRefreshAttempted = false

    init {
        viewModelScope.launch {
            val playlist = dataStore.getShazamPlaylist()
            _uiState.update { it.copy(playlist = playlist) }
        }
    }

    fun start() {
        // Also returns early while the 30-second token wait in handleError is pending, because
        // that delay job is stored in collectJob.
        if (collectJob?.isActive == true) return

        _uiState.update {
            it.copy(
                isListening = true,
                statusMessage = "Starting…",
                errorMessage = null
            )
        }

        collectJob = viewModelScope.launch {
            val appContext = getApplication<Application>().applicationContext
            val streamUrl = System.getProperty("shazam.streamUrl", "https://live.radio-host.example/stream/shoutcast")
            val activeRecognizer = StreamRecognizerProvider.create(appContext, streamUrl)
            recognizer = activeRecognizer

            // UNDISPATCHED makes the collector subscribe right away, before
            // activeRecognizer.start() below runs, so events emitted during startup are seen.
            launch(start = CoroutineStart.UNDISPATCHED) {
                activeRecognizer.events.collect { event ->
                    when (event) {
                        is RecognitionEvent.Status -> _uiState.update { state ->
                            val message = event.message
                            // Example: "Match warning: low confidence" sets warningMessage to "low
                            // confidence" and leaves statusMessage unchanged. Any other status
                            // replaces statusMessage and clears the warning.
                            if (message.startsWith("Match warning:")) {
                                state.copy(warningMessage = message.removePrefix("Match warning: ").trim())
                            } else {
                                state.copy(statusMessage = message, warningMessage = null)
                            }
                        }
                        is RecognitionEvent.Match -> handleMatch(event)
                        is RecognitionEvent.Error -> viewModelScope.launch { handleError(event.message) }
                    }
                }
            }

            activeRecognizer.start()
        }
    }

    fun stop() {
        viewModelScope.launch {
            stopInternal("Stopped")
        }
    }

    /**
     * Clears recognizer and collectJob before stopping, so a later start() is not blocked by the
     * guard. With preserveMatch true, hasMatch and the last track stay visible, and only stop()
     * clears them.
     */
    private suspend fun stopInternal(statusMessage: String, errorMessage: String? = null, preserveMatch: Boolean = false) {
        val activeRecognizer = recognizer
        recognizer = null
        collectJob?.cancel()
        collectJob = null
        activeRecognizer?.stop()
        _uiState.update {
            if (preserveMatch) {
                it.copy(
                    isListening = false,
                    statusMessage = statusMessage,
                    errorMessage = errorMessage
                )
            } else {
                it.copy(
                    isListening = false,
                    statusMessage = statusMessage,
                    hasMatch = false,
                    errorMessage = errorMessage
                )
            }
        }
    }

    private suspend fun handleMatch(event: RecognitionEvent.Match) {
        val title = event.title.orEmpty().trim()
        val artist = event.artist.orEmpty().trim()
        // A blank id becomes null, so it counts as absent in the check below.
        val shazamId = event.shazamId.orEmpty().trim().takeIf { it.isNotBlank() }
        val artwork = event.artworkUrl?.takeIf { it.isNotBlank() }
            ?: resolveStationPosterUrl()

        // An event whose title, artist and id are all blank saves nothing and keeps the current
        // playlist. Otherwise addShazamTrack supplies the updated playlist.
        val playlist = if (title.isBlank() && artist.isBlank() && shazamId == null) {
            _uiState.value.playlist
        } else {
            dataStore.addShazamTrack(
                ShazamTrack(
                    title = title,
                    artist = artist,
                    artworkUrl = artwork,
                    shazamId = shazamId
                )
            )
        }

        // Uses the untrimmed artist, so a name with spaces at the ends is stored as given.
        val artistValue = event.artist?.takeIf { it.isNotBlank() }

        _uiState.update {
            val updatedArtists = if (artistValue != null) {
                // Example: lastArtists [Adele, Muse] and artist "muse" give [muse, Adele].
                // Matching ignores case, and take(10) drops the oldest entries.
                val deduped = listOf(artistValue) + it.lastArtists.filterNot { item ->
                    item.equals(artistValue, ignoreCase = true)
                }
                deduped.take(10)
            } else {
                it.lastArtists
            }

            // The UI gets the raw, possibly null event fields, while the saved track uses the
            // trimmed values.
            it.copy(
                statusMessage = "Match",
                warningMessage = null,
                title = event.title,
                artist = event.artist,
                shazamId = event.shazamId,
                artworkUrl = artwork,
                hasMatch = true,
                playlist = playlist,
                errorMessage = null,
                lastArtists = updatedArtists
            )
        }

        NowPlayingRegistry.updateTrack(
            title = event.title,
            artist = event.artist,
            artworkUrl = artwork
        )

        tokenRefreshAttempted = false
    }

    /**
     * Theme defaults to "dark" when unset. Logos come from app-lite data first and from bootstrap
     * data otherwise. The variant for the current theme is preferred, then the other one, and the
     * result is null if neither exists.
     */
    private suspend fun resolveStationPosterUrl(): String? {
        val theme = dataStore.getTheme() ?: "dark"
        val logos = dataStore.getAppLite()?.app?.logos
            ?: dataStore.getBootstrap()?.app?.logos
        val darkUrl = logos?.dark?.url
        val lightUrl = logos?.light?.url
        return if (theme == "dark") {
            darkUrl ?: lightUrl
        } else {
            lightUrl ?: darkUrl
        }
    }

    private suspend fun handleError(message: String) {
        _uiState.update {
            it.copy(
                isListening = false,
                statusMessage = "Error",
                warningMessage = null,
                errorMessage = message
            )
        }

        // Stops but keeps the match, then retries after 30 s. collectJob is cleared before start()
        // so its guard passes.
        if (message.contains("Missing Shazam developer token", ignoreCase = true)) {
            stopInternal("Waiting for Shazam token", message, preserveMatch = true)
            collectJob = viewModelScope.launch {
                delay(30_000)
                collectJob = null
                start()
            }
            return
        }

        // Example: the first Unauthorized clears the cached token and restarts. A second one
        // before any match stops for good.
        if (message.contains("Unauthorized", ignoreCase = true)) {
            if (!tokenRefreshAttempted) {
                tokenRefreshAttempted = true
                StreamRecognizerProvider.clearCachedToken()
                stopInternal("Refreshing Shazam token", message, preserveMatch = true)
                start()
            } else {
                stopInternal("Shazam authorization failed", message, preserveMatch = true)
            }
            return
        }

        // Any other error: restart recognition right away.
        stopInternal("Restarting", message, preserveMatch = true)
        start()
    }

    override fun onCleared() {
        collectJob?.cancel()
        collectJob = null
        val activeRecognizer = recognizer
        recognizer = null
        // viewModelScope is being cancelled at this point, so the suspending stop() runs in its
        // own standalone scope.
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            activeRecognizer?.stop()
        }
        super.onCleared()
    }
}
