/*
 * Checks what LocalDataStore and ImageCache keep across saves and new instances: section
 * timestamps, the capped recognition playlist, settings defaults, per-slug maps, refusal of
 * truncated image downloads, and the forms of host socials read from stored JSON.
 */
package com.brabetro.dono25.data

import android.content.Context
import com.brabetro.dono25.TestBackend
import com.brabetro.dono25.data.local.ImageCache
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.local.ShazamTrack
import com.brabetro.dono25.data.remote.AppLiteResponse
import com.brabetro.dono25.data.remote.PageDetail
import com.brabetro.dono25.data.remote.ScheduleDayResponse
import com.brabetro.dono25.data.remote.SocialLinkBasic
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalDataStoreTest {
    private val context = RuntimeEnvironment.getApplication()
    private val store = LocalDataStore(context)

    @Test
    fun sectionTimestampsFollowTheSavedPayloads() = runBlocking {
        store.saveAppLite(AppLiteResponse(updated_at_ts = 10))
        store.saveScheduleDay("monday", ScheduleDayResponse(updated_at_ts = 20, day = "monday"))
        store.saveScheduleDay("tuesday", ScheduleDayResponse(updated_at_ts = 30, day = "tuesday"))
        store.saveAppLite(AppLiteResponse(updated_at_ts = null, updated_at = "later"))
        // A save with a null updated_at_ts leaves the app_lite timestamp at 10. The schedule's
        // timestamp is 30, from the later tuesday save.
        assertEquals(mapOf("app_lite" to 10L, "schedule" to 30L), store.getSectionsTs())
        // The null-timestamp payload still replaces the stored app_lite.
        assertEquals("later", store.getAppLite()?.updated_at)
        assertEquals("monday", store.getScheduleDay("monday")?.day)
    }

    @Test
    fun shazamPlaylistDropsOnlyARepeatOfTheNewestAndKeepsAHundred() = runBlocking {
        store.addShazamTrack(ShazamTrack("Song", "Artist"))
        // Matching ignores case and surrounding spaces, so this repeat of the newest entry is
        // dropped.
        store.addShazamTrack(ShazamTrack(" song ", "ARTIST "))
        assertEquals(1, store.getShazamPlaylist().size)
        store.addShazamTrack(ShazamTrack("Other", "B", shazamId = "7"))
        // A shazamId equal to the newest entry's once trimmed also counts as a repeat.
        store.addShazamTrack(ShazamTrack("Renamed", "C", shazamId = " 7 "))
        // Song is kept because the newest entry at this point is Other. Only a repeat of the
        // newest entry is dropped.
        store.addShazamTrack(ShazamTrack("Song", "Artist"))
        // The playlist is ordered newest first.
        assertEquals(listOf("Song", "Other", "Song"), store.getShazamPlaylist().map { it.title })

        repeat(100) { store.addShazamTrack(ShazamTrack("T$it", "A")) }
        val list = store.getShazamPlaylist()
        // Adding 100 more keeps the newest 100, from T99 down to T0.
        assertEquals(100, list.size)
        assertEquals("T99", list.first().title)
        assertEquals("T0", list.last().title)
    }

    @Test
    fun settingsHaveTheirDefaults() = runBlocking {
        assertEquals("dark", store.getTheme())
        assertFalse(store.getUseSystemTheme())
        assertNull(store.getLanguage())
        assertEquals(0L, store.getLastUpdatedTs())
        store.saveLanguage("uz-cyrillic")
        store.saveTheme("light")
        // New instances read the saved values, so settings persist beyond one LocalDataStore.
        assertEquals("uz-cyrillic", LocalDataStore(context).getLanguage())
        assertEquals("light", LocalDataStore(context).getTheme())
    }

    @Test
    fun perSlugMapsKeepEverySlug() = runBlocking {
        store.savePageDetail("about", PageDetail(slug = "about", title = "About"))
        store.savePageDetail("news", PageDetail(slug = "news"))
        assertEquals("About", store.getPageDetail("about")?.title)
        assertEquals("news", store.getPageDetail("news")?.slug)
        // An unknown slug gives null.
        assertNull(store.getPageDetail("missing"))
    }

    @Test
    fun imageCacheKeepsNoCutOffDownloadAndCachesAnUrlWithoutExtension() = runBlocking {
        val cache = ImageCache(context)
        val plain = "${TestBackend.fresh().baseUrl}/media/logo"
        // A URL with no file extension is still cached, and lookup returns the same path.
        assertNotNull(cache.cacheImage(plain))
        assertEquals(cache.cacheImage(plain), cache.getCachedImagePath(plain))
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            thread { server.accept().use { it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n12345".toByteArray()) } }
            val cut = "http://127.0.0.1:${server.localPort}/cut.png"
            // The truncated download is neither returned nor recorded as cached.
            assertNull(cache.cacheImage(cut))
            assertNull(cache.getCachedImagePath(cut))
        }
    }

    @Test
    fun hostSocialsAreReadInEveryForm() = runBlocking {
        // Raw JSON is written straight into the radio_prefs hosts_by_slug entry, so the parsing of
        // each socials form is tested directly.
        context.getSharedPreferences("radio_prefs", Context.MODE_PRIVATE).edit().putString(
            "hosts_by_slug",
            """{"obj": {"name": "A", "socials": {"site": "https://a", "ig": {"label": "IG", "url": "https://i", "icon": null, "x": 1}, "gone": null, "n": 5}},
               "arr": {"socials": [{"url": "https://b"}]}, "nul": {"socials": null}, "num": {"socials": 3, "name": "N"}}"""
        ).commit()
        val obj = store.getHostDetail("obj")!!.socials
        // A string value becomes a link labelled with its key. An object gives its label and url,
        // with unknown fields ignored. Null and number entries are dropped.
        assertEquals(
            mapOf("site" to SocialLinkBasic("site", "https://a", null), "ig" to SocialLinkBasic("IG", "https://i", null)),
            obj
        )
        // A socials array reads as an empty map.
        assertEquals(emptyMap<String, SocialLinkBasic>(), store.getHostDetail("arr")!!.socials)
        assertNull(store.getHostDetail("nul")!!.socials)
        // Null or a number reads as null socials, while the host's other fields are still read.
        assertNull(store.getHostDetail("num")!!.socials)
        assertEquals("N", store.getHostDetail("num")!!.name)
    }
}
