/*
 * Tests song recognition. ShazamViewModel listens to the test audio stream and, on a match,
 * updates its UI state and the playlist stored in LocalDataStore. Each view model lives in a
 * per-test ViewModelStore that @After clears. Two tests check the recognizer and token path: a
 * restarted ShazamKitStreamRecognizer queries the server again, and a refused token is fetched
 * once more before the model reports that authorization failed.
 */
package com.brabetro.dono25.shazam

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.brabetro.dono25.TestBackend
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.local.ShazamTrack
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import servers.audio.Songs

@RunWith(RobolectricTestRunner::class)
class ShazamViewModelTest {
    private val backend = TestBackend.fresh()
    private val context = RuntimeEnvironment.getApplication()
    private val dataStore = LocalDataStore(context)
    private val store = ViewModelStore()

    private fun viewModel() = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(context))[ShazamViewModel::class.java]

    @After
    fun release() = store.clear()

    @Test
    fun aMatchFromTheStreamTopsThePlaylistAndTheRecentArtists() {
        // Fills the stored playlist with 100 tracks, T0 to T99.
        runBlocking { repeat(100) { dataStore.addShazamTrack(ShazamTrack("T$it", "A")) } }
        val viewModel = viewModel()
        viewModel.start()
        TestBackend.idleUntil(40_000) { viewModel.uiState.value.hasMatch }

        val state = viewModel.uiState.value
        val song = Songs.all.single { it.title == state.title }
        assertEquals(song.artist, state.artist)
        assertEquals(song.artist, state.lastArtists.first())
        // The match is expected first and T99, the last track added, second. The playlist stays at
        // 100, so one older entry is dropped.
        assertEquals(listOf(song.title, "T99"), state.playlist.take(2).map { it.title })
        assertEquals(100, state.playlist.size)
        assertEquals(state.playlist, runBlocking { dataStore.getShazamPlaylist() })
    }

    @Test
    fun aRecognizerStartedAgainAfterAStopQueriesTheServerAgain() {
        // A token the server refuses, so every query ends in an Unauthorized error.
        val recognizer = ShazamKitStreamRecognizer(context, TestBackend.audio.baseUrl, "not issued")
        runBlocking { recognizer.start(); recognizer.stop(); recognizer.start() }
        val events = recognizer.events as SharedFlow<*>
        // The SharedFlow's replay cache holds the last event. An Unauthorized error there shows
        // the second start reached the server.
        TestBackend.idleUntil(30_000) { (events.replayCache.lastOrNull() as? RecognitionEvent.Error)?.message?.startsWith("Unauthorized") == true }
        runBlocking { recognizer.stop() }
    }

    @Test
    fun aRefusedTokenIsRefreshedOnceThenAuthorizationFails() {
        TestBackend.tokensAccepted = false
        // Clears the cached token so a new one is requested, and that request is refused.
        StreamRecognizerProvider.clearCachedToken()
        val viewModel = viewModel()
        viewModel.start()
        TestBackend.idleUntil(30_000) { viewModel.uiState.value.statusMessage == "Shazam authorization failed" }

        // Exactly two token requests: the first one and a single refresh after it was refused.
        assertEquals(2, backend.calls.count { it.path.endsWith("/token") })
        assertFalse(viewModel.uiState.value.isListening)
    }
}
