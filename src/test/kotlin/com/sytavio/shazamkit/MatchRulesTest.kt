/*
 * Checks the rules a match passes through before it reaches the app: artwork URLs are capped at
 * 800 pixels high, and the storefront comes from the device's country or language. It also checks
 * that the streaming filters drop items by time range or frequency skew, and that the timeline
 * keeps predicted offsets. Every item is built by item() with a 4000 ms match offset, and every
 * match is built by match() with a 3000 ms signature. All of them share one timestamp whose clock
 * is fixed at 0.
 */
package com.sytavio.shazamkit

import com.sytavio.shazamkit.internal.TimeProvider
import com.sytavio.shazamkit.internal.TimeProviderBasedOffsetTimestamp
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.DeviceConfiguration
import com.sytavio.shazamkit.internal.catalog.shazam.server.mapper.ArtworkToURLMapper
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Artwork
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront.DeviceConfigurationInjector
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront.StoreFrontProviderInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.frequencyskew.FrequencySkewedMatchFilterInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.timerange.TimeRangedMatchFilterInjector
import com.sytavio.shazamkit.internal.session.streaming.timerange.TimelineFactory
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * The rules matches pass through on their way to the app: artwork size, storefront, and the
 * streaming session's time-range filter and timeline and its frequency-skew filter.
 */
class MatchRulesTest {
    /**
     * A clock that always reads 0 with a recording time of 0, so no time ever passes for these
     * items.
     */
    private val timestamp = TimeProviderBasedOffsetTimestamp(TimeProvider { 0L }, 0L)

    @Test
    fun artworkIsCappedAt800HighKeepingItsAspectAndNeedsItsSizes() {
        val template = "http://127.0.0.1/art/{w}x{h}.{f}"
        // 1200x1600 is scaled to 800 high, and keeping the 3:4 aspect gives a width of 600.
        // 300x400 is already under the cap and stays unchanged. A missing width gives no URL at
        // all.
        assertEquals(URL("http://127.0.0.1/art/600x800.jpg"), ArtworkToURLMapper(Artwork(template, width = 1200, height = 1600)))
        assertEquals(URL("http://127.0.0.1/art/300x400.jpg"), ArtworkToURLMapper(Artwork(template, width = 300, height = 400)))
        assertNull(ArtworkToURLMapper(Artwork(template, width = null, height = 400)))
    }

    @Test
    fun storefrontIsTheCountryElseTheLanguagesCountryElseDash() {
        fun storefrontOf(deviceConfiguration: DeviceConfiguration) =
            StoreFrontProviderInjector.storeFrontProvider(deviceConfiguration).provideStoreFront().id
        assertEquals("UZ", storefrontOf(DeviceConfigurationInjector.deviceConfiguration(Locale("uz", "UZ"))))
        // "419" is not a two-letter country, so the storefront falls back to the country part of
        // the language tag "en_GB".
        assertEquals("GB", storefrontOf(object : DeviceConfiguration {
            override val country = "419"
            override val language = "en_GB"
        }))
        // A locale with only a language has no country anywhere, so the id is "-".
        assertEquals("-", storefrontOf(DeviceConfigurationInjector.deviceConfiguration(Locale("uz"))))
    }

    @Test
    fun itemsTimeRangedAwayFromTheQueryEndAreDropped() {
        val filter = TimeRangedMatchFilterInjector.timeRangedMatchFilter()
        // Offset 4 s plus the 3 s query: the items are checked at 7 s.
        val outOfRange = item("early", MediaItem.TIME_RANGES to listOf(listOf(0, 5)))
        val inRange = item("late", MediaItem.TIME_RANGES to listOf(listOf(5, 10)))
        val unranged = item("always")
        // At 7 s, the range 0–5 excludes "early", 5–10 includes "late", and an item without ranges
        // is always kept.
        assertEquals(listOf("late", "always"), filter(match(outOfRange, inRange, unranged)).matchedMediaItems.map { it.title })
        // When every item is filtered out, the match still holds one item without a title that
        // keeps the 4000 ms offset.
        val stripped = filter(match(outOfRange)).matchedMediaItems.single()
        assertEquals(null to 4000f, stripped.title to stripped.matchOffsetInMs)
    }

    @Test
    fun itemsBuiltWithTimeRangesKeepThem() {
        val ranges = listOf(HalfClosedDoubleRange(5.0, 10.0))
        // Ranges passed to the mediaItem factory come back unchanged through timeRanges, unlike
        // the raw list-of-lists form used by item().
        assertEquals(ranges, MediaItem.mediaItem(timeRanges = ranges).timeRanges)
    }

    @Test
    fun timelineResultsKeepTheMatchsPredictedOffset() = runBlocking {
        // The timeline starts at 7 s and emits at 7.25 s and 7.5 s; the clock stands still.
        val match = match(item("ranged", MediaItem.TIME_RANGES to listOf(listOf(7.25, 7.5))), item("always"))
        // delayedResults is collected to completion, so the list holds every emission of the
        // timeline.
        val results = TimelineFactory()(match).delayedResults().toList()
        val offsets = results.map { result -> (result as MatchResult.Match).matchedMediaItems.map { it.predictedCurrentMatchOffset } }
        // The first emission carries both items and the second carries one. Because the clock
        // never moves, each predicted offset stays at the 4000 ms match offset.
        assertEquals(listOf(listOf(4000f, 4000f), listOf(4000f)), offsets)
        // 1.5 s after a recording at 1 s, 1.5 s have passed since it.
        assertEquals(1500L, TimeProviderBasedOffsetTimestamp(TimeProvider { 2500L }, 1000L).getTimePassedSinceTimestampInMs())
    }

    @Test
    fun itemsWhoseFrequencySkewIsOutsideTheirRangesAreDropped() {
        val filter = FrequencySkewedMatchFilterInjector.frequencySkewedMatchFilter()
        val ranges = MediaItem.FREQUENCY_SKEW_RANGES to listOf(listOf(-25, 25))
        // Against the range −25 to 25, a skew of 30 falls outside and a skew of 10 falls inside.
        val skewed = item("skewed", ranges, frequencySkew = 30f)
        val close = item("close", ranges, frequencySkew = 10f)
        assertEquals(listOf("close"), filter(match(skewed, close)).matchedMediaItems.map { it.title })
        // As with the time-range filter, dropping the only item leaves one untitled item instead
        // of an empty list.
        assertNull(filter(match(skewed)).matchedMediaItems.single().title)
    }

    /**
     * Extra parameters are spread into the media item's map next to the title, so tests can attach
     * TIME_RANGES or FREQUENCY_SKEW_RANGES in their raw list form.
     */
    private fun item(title: String, vararg parameters: Pair<String, Any>, frequencySkew: Float? = null) = MatchedMediaItem(
        MediaItem(mapOf(MediaItem.TITLE to title, *parameters)),
        frequencySkew = frequencySkew,
        matchOffsetInMs = 4000f,
        audioStartTimestamp = timestamp
    )

    private fun match(vararg items: MatchedMediaItem) =
        MatchResult.Match(items.toList(), Signature(byteArrayOf(1), 3000L, timestamp))
}
