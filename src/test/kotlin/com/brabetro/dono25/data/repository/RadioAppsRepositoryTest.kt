/*
 * Tests two RadioAppsRepository methods against the test backend. chooseLiveUrl picks a playable
 * URL from a live status, and registerPushToken posts device fields and reports whether the
 * backend accepted them. The live status comes from LiveStatusProvider, and each case is a
 * data-class copy with one field changed. Read in order, the assertions trace how chooseLiveUrl
 * falls back from one source and field to the next.
 */
package com.brabetro.dono25.data.repository

import com.brabetro.dono25.TestBackend
import com.brabetro.dono25.services.LiveStatusProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RadioAppsRepositoryTest {
    private val backend = TestBackend.fresh()
    private val repository = RadioAppsRepository()
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun chooseLiveUrlTakesYoutubeOnlyWhenLiveAndEachFallsBackToTheOther() = runBlocking {
        val status = LiveStatusProvider(repository).getLiveStatus()!!
        val youtube = status.youtube!!
        val vk = status.vk!!
        // In this data set YouTube is not live, so VK is chosen.
        assertEquals(false, youtube.is_live)
        // VK's embed_url is preferred over its external_url.
        assertEquals(vk.embed_url, repository.chooseLiveUrl(status))
        // A blank embed_url counts as missing, so the external_url is used instead.
        assertEquals(vk.external_url, repository.chooseLiveUrl(status.copy(vk = vk.copy(embed_url = " "))))

        val youtubeLive = youtube.copy(is_live = true)
        // Once YouTube is live, its external_url wins over VK.
        assertEquals(youtube.external_url, repository.chooseLiveUrl(status.copy(youtube = youtubeLive)))
        val noYoutubeUrl = youtubeLive.copy(external_url = null, embed_url = "", video_id = null)
        // A live YouTube entry with no URL and no video id falls back to VK.
        assertEquals(vk.embed_url, repository.chooseLiveUrl(status.copy(youtube = noYoutubeUrl)))
        // With no URLs but a video id, an embed URL is built from the id.
        assertEquals(
            "https://www.youtube.com/embed/${youtube.video_id}",
            repository.chooseLiveUrl(status.copy(vk = null, youtube = youtube.copy(external_url = null, embed_url = null)))
        )
        // Null when neither source yields a URL.
        assertNull(repository.chooseLiveUrl(status.copy(vk = null, youtube = noYoutubeUrl)))
    }

    @Test
    fun registerPushTokenSendsTheDeviceFieldsAndReportsAcceptance() = runBlocking {
        assertTrue(repository.registerPushToken("push-1", context))
        val sent = backend.registrations.single()
        assertEquals(
            setOf("platform", "installation_id", "device_token", "device_family", "in_vehicle_mode", "os_name",
                "os_version", "app_version", "app_build", "device_model", "locale", "timezone"),
            sent.keySet()
        )
        assertEquals("push-1", sent["device_token"].asString)
        assertEquals("android_phone", sent["device_family"].asString)

        backend.acceptedKeys = emptySet()
        // A refused key makes registration return false instead of throwing.
        assertFalse(repository.registerPushToken("push-1", context))
    }

    @Test
    fun aBlankPushTokenSendsNothing() = runBlocking {
        assertFalse(repository.registerPushToken("  ", context))
        // A blank token is rejected before any request is made.
        assertTrue(backend.calls.isEmpty())
    }
}
