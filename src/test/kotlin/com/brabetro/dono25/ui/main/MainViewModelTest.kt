/*
 * Tests MainViewModel, built by its factory with real collaborators against the test backend. It
 * waits for the home state to load the station title and stream URL, then plays, pauses, resumes
 * and stops that stream, checking isPlaying after each step. Every step waits with
 * TestBackend.idleUntil because state changes arrive asynchronously. @After clears the store and
 * releases the shared player.
 */
package com.brabetro.dono25.ui.main

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.brabetro.dono25.TestBackend
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.repository.RadioAppsCacheManager
import com.brabetro.dono25.data.repository.RadioAppsRepository
import com.brabetro.dono25.services.LiveStatusProvider
import com.brabetro.dono25.services.RadioAppsSectionRefresher
import com.brabetro.dono25.services.RadioPlayerHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    private val backend = TestBackend.fresh()
    private val context = RuntimeEnvironment.getApplication()
    private val store = ViewModelStore()

    @After
    fun release() {
        store.clear()
        RadioPlayerHolder.release()
    }

    @Test
    fun theHomeStreamPlaysPausesResumesAndStops() {
        val repository = RadioAppsRepository()
        val dataStore = LocalDataStore(context)
        val cacheManager = RadioAppsCacheManager(repository, dataStore)
        val factory = MainViewModelFactory(cacheManager, dataStore, repository, RadioAppsSectionRefresher(cacheManager), LiveStatusProvider(repository), context)
        val viewModel = ViewModelProvider(store, factory)[MainViewModel::class.java]

        // The stream URL appears only once the data has loaded, so the title is read after it.
        TestBackend.idleUntil { viewModel.homeState.value.streamUrl != null }
        assertEquals("Radio Dono", viewModel.homeState.value.title)
        assertEquals(TestBackend.audio.baseUrl, viewModel.homeState.value.streamUrl)

        // The steps depend on order: resume only means something after pause, and isPlaying must
        // flip each time.
        viewModel.playAudio(viewModel.homeState.value.streamUrl!!)
        TestBackend.idleUntil { viewModel.isPlaying.value }
        viewModel.pauseAudio()
        TestBackend.idleUntil { !viewModel.isPlaying.value }
        viewModel.resumeAudio()
        TestBackend.idleUntil { viewModel.isPlaying.value }
        viewModel.stopAudio()
        TestBackend.idleUntil { !viewModel.isPlaying.value }
    }
}
