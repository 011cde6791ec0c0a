/*
 * Tests CarMediaService, the media library service, in two ways. The first starts playback through
 * AudioService and follows the service start that Robolectric records. The second calls the
 * service's MediaLibrarySession callback directly. Both read track data from the shared
 * NowPlayingRegistry, so @Before empties it through reflection and @After destroys the service and
 * releases the shared player held by RadioPlayerHolder. Without that reset, a title left by an
 * earlier test could satisfy the waits.
 */
package com.brabetro.dono25.services

import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService.MediaLibrarySession
import androidx.media3.session.MediaSession
import com.brabetro.dono25.TestBackend
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.repository.RadioAppsCacheManager
import com.brabetro.dono25.data.repository.RadioAppsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import servers.audio.Songs

@RunWith(RobolectricTestRunner::class)
class CarMediaServiceTest {
    private val backend = TestBackend.fresh()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Nullable because only the tests that build the service set it; release destroys it only when
     * it was set.
     */
    private var service: ServiceController<CarMediaService>? = null

    @Before
    @Suppress("UNCHECKED_CAST")
    fun forgetEarlierTracks() {
        // _nowPlaying is private, so reflection opens it and sets an empty NowPlayingInfo.
        val field = NowPlayingRegistry::class.java.getDeclaredField("_nowPlaying").apply { isAccessible = true }
        (field.get(NowPlayingRegistry) as MutableStateFlow<NowPlayingInfo>).value = NowPlayingInfo()
    }

    @After
    fun release() {
        service?.destroy()
        RadioPlayerHolder.release()
    }

    @Test
    fun playingStartsTheServiceWhichNamesTheSongOnAir() {
        runBlocking {
            // Caches app-lite and audio-stream data before playing, so the values checked below
            // are available when playback starts.
            val cacheManager = RadioAppsCacheManager(RadioAppsRepository(), LocalDataStore(context))
            cacheManager.refreshAppLite()
            cacheManager.refreshAudioStreams()
        }
        // Playing is expected to start CarMediaService; Robolectric records the intent instead of
        // running the service.
        AudioService(context).play(TestBackend.audio.baseUrl)
        val started = shadowOf(context).nextStartedService
        assertEquals(CarMediaService::class.java.name, started.component?.className)
        // The recorded intent is driven through create and startCommand so the service can post
        // its foreground notification.
        service = Robolectric.buildService(CarMediaService::class.java, started).create().startCommand(0, 1)
        assertNotNull(shadowOf(service!!.get()).lastForegroundNotification)

        // The logo URL is expected over https even though the backend is reached over http.
        val logo = backend.baseUrl.replace("http://", "https://") + "/media/logo-dark.png"
        // Until the stream reports metadata, the registry shows the station title and logo.
        TestBackend.idleUntil { NowPlayingRegistry.nowPlaying.value.artworkUrl == logo && RadioPlayerHolder.get(context).isPlaying }
        assertEquals("Radio Dono", NowPlayingRegistry.nowPlaying.value.title)
        // Allows up to 40 seconds for the stream to report one of the songs the audio server
        // plays.
        TestBackend.idleUntil(40_000) { Songs.all.any { it.title == NowPlayingRegistry.nowPlaying.value.title } }
        val nowPlaying = NowPlayingRegistry.nowPlaying.value
        assertEquals(Songs.all.single { it.title == nowPlaying.title }.artist, nowPlaying.artist)
    }

    @Test
    fun theLibraryAnswersBrowsersFromTheRegistry() {
        service = Robolectric.buildService(CarMediaService::class.java).create()
        NowPlayingRegistry.updateTrack(title = "On air", artist = "Someone", artworkUrl = null)
        val browser = MediaSession.ControllerInfo()
        val session = service!!.get().onGetSession(browser)!!
        val callback = session.callback as MediaLibrarySession.Callback

        // The browse tree has a root with one child, live_stream, whose URI is the audio stream.
        // Asking for an unknown id gives RESULT_ERROR_BAD_VALUE.
        assertEquals("root", callback.onGetLibraryRoot(session, browser, null).get().value?.mediaId)
        val child = callback.onGetChildren(session, browser, "root", 0, 20, null).get().value!!.single()
        assertEquals("live_stream", child.mediaId)
        assertEquals(TestBackend.audio.baseUrl, child.localConfiguration?.uri.toString())
        assertEquals(LibraryResult.RESULT_ERROR_BAD_VALUE, callback.onGetItem(session, browser, "elsewhere").get().resultCode)

        // Even with an empty list and a start index of 3, onSetMediaItems returns the single live
        // item at index 0, titled from the registry.
        val set = callback.onSetMediaItems(session, browser, mutableListOf(), 3, 0L).get()
        assertEquals(0, set.startIndex)
        assertEquals("On air", set.mediaItems.single().mediaMetadata.title)
        val other = MediaItem.Builder().setMediaId("other").build()
        // onAddMediaItems fills in metadata and URI only for the live_stream item; the other item
        // comes back as the same instance.
        val added = callback.onAddMediaItems(session, browser, mutableListOf(MediaItem.Builder().setMediaId("live_stream").build(), other)).get()
        assertEquals("Someone", added[0].mediaMetadata.artist)
        assertEquals(TestBackend.audio.baseUrl, added[0].localConfiguration?.uri.toString())
        assertSame(other, added[1])
    }
}
