/*
 * Checks the API-key retry rules of the network layer against a local test backend that records
 * each request's key and response status. Each test sets which keys the backend accepts, calls
 * through NetworkModule.api or RadioAppsRepository, then compares the recorded list of (key,
 * status) pairs, so the order of the tries is what gets asserted. A 403 on the primary key leads
 * to one retry with the fallback key. A second 403, or any other error, ends the call with null.
 */
package com.brabetro.dono25.data.remote

import com.brabetro.dono25.TestBackend
import com.brabetro.dono25.data.repository.RadioAppsRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RetrofitRadioAppsApiTest {
    /**
     * JUnit builds a new instance for each test method, so this initializer runs once per test.
     */
    private val backend = TestBackend.fresh()
    private val primary = RadioAppsApiKeyProvider.get()
    private val fallback = "YOUR_ANDROID_API_KEY"

    @Test
    fun aRefusedPrimaryKeyIsRetriedOnceWithTheFallbackKey() = runBlocking {
        backend.acceptedKeys = setOf(fallback)
        assertNotNull(NetworkModule.api.getAudioStreams()?.audio_streams?.firstOrNull()?.url)
        // Exactly two calls are recorded: the primary key refused with 403, then the fallback key
        // accepted with 200.
        assertEquals(listOf(primary to 403, fallback to 200), backend.calls.map { it.key to it.status })
    }

    @Test
    fun noFurtherTryAfterARefusedFallbackOrAnotherError() = runBlocking {
        backend.acceptedKeys = emptySet()
        assertNull(NetworkModule.api.getAudioStreams())
        assertEquals(listOf(primary to 403, fallback to 403), backend.calls.map { it.key to it.status })

        backend.calls.clear()
        backend.acceptedKeys = TestBackend.appKeys
        // A 404 is not a key refusal, so the fallback key is never tried and only one call is
        // made.
        assertNull(NetworkModule.api.getHostBySlug("no-such-host", "uz-latin"))
        assertEquals(listOf(primary to 404), backend.calls.map { it.key to it.status })
    }

    @Test
    fun analyticsTriesTheKeysInThePlatformsOrderUntilOneIsAccepted() = runBlocking {
        backend.acceptedKeys = setOf(primary)
        val repository = RadioAppsRepository()
        val context = RuntimeEnvironment.getApplication()
        // " Play " is recorded as "play", as the last assertion shows, so the event type is
        // trimmed and lowercased before sending.
        assertTrue(repository.sendAnalyticsEvent(" Play ", context))
        assertTrue(repository.sendAnalyticsEvent("play", context, platform = "android"))
        // With no platform argument, the automotive key is tried first, then the fallback, then
        // the primary, which is accepted. With platform "android", the automotive key is skipped,
        // so that send makes only two calls.
        assertEquals(
            listOf("YOUR_ANDROID_AUTOMOTIVE_API_KEY", fallback, primary, fallback, primary),
            backend.calls.map { it.key }
        )
        assertEquals(listOf("play", "play"), backend.analyticsEvents.map { it["event_type"].asString })
    }
}
