/*
 * Exercises the home player's extras through MainActivity: the live video dialog, page-view and
 * video analytics, the streams screen's web player, sharing, the sleep timer, social links with
 * cached icons, the theme's logo, and the wide-screen layout. Each test starts its own AppScreen
 * and checks what the backend recorded (calls and analytics events) alongside what is on screen.
 * Screen size comes from the class qualifiers unless a test sets others before start.
 */
package com.brabetro.dono25

import android.content.Intent
import android.os.Looper.getMainLooper
import android.webkit.WebView
import androidx.compose.ui.geometry.Offset
import com.brabetro.dono25.data.local.SocialIconsCache
import com.brabetro.dono25.i18n.UzbekStrings
import com.brabetro.dono25.services.RadioPlayerHolder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.jetbrains.skia.Bitmap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The player's extras on the home screen, through MainActivity on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class PlayerExtrasTest {
    private var screen: AppScreen? = null

    private fun start() = AppScreen().also { screen = it }

    @After
    fun close() {
        // The backend object is shared across tests, and fresh() does not reset liveStatus, so it
        // is cleared here.
        screen?.backend?.liveStatus = null
        screen?.close()
    }

    /**
     * True once the backend has recorded an event of this event_type whose payload satisfies
     * check.
     */
    private fun AppScreen.sent(type: String, check: (JsonObject) -> Boolean) =
        backend.analyticsEvents.any { it["event_type"].asString == type && check(it["payload"].asJsonObject) }

    @Test
    fun liveControlOpensTheYouTubeLiveOrSaysNoVideoIsAvailable() {
        val screen = start()
        screen.backend.liveStatus = JsonParser.parseString(
            """{"is_live": true, "youtube": {"is_live": true, "video_id": "yt-live", "external_url": "{base}/youtube/watch?v=yt-live"}}"""
        ).asJsonObject
        screen.tap("Live")
        // The lambda reads the latest dialog on each call, so polling sees the dialog once it
        // appears.
        val player = { ShadowDialog.getLatestDialog()?.findViewById<YouTubePlayerView>(R.id.youtubePlayerView)?.youTubePlayer }
        screen.until { player()?.videoId != null }
        assertEquals("yt-live", player()!!.videoId)
        // Opening the live video is recorded as a page_view of /home/video.
        screen.until { screen.sent("page_view") { it["path"].asString == "/home/video" } }

        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btnClose)!!.performClick()
        // Closing the dialog sends video_stop with the live video's watch URL.
        screen.until { screen.sent("video_stop") { it["stream_url"].asString.endsWith("/youtube/watch?v=yt-live") } }

        // When the backend reports no live stream, the same tap shows the video_unavailable toast
        // instead of the dialog.
        screen.backend.liveStatus = JsonParser.parseString("""{"is_live": false}""").asJsonObject
        screen.tap("Live")
        screen.until { ShadowToast.getTextOfLatestToast() == UzbekStrings.get("video_unavailable") }
    }

    @Test
    fun navigationSendsPageViewsAndAStreamCardOpensTheWebPlayerOnItsUrl() {
        val screen = start()
        screen.openMenu()
        screen.tap(UzbekStrings.get("streams"))
        screen.until { screen.sent("page_view") { it["path"].asString == "/streams" } }

        screen.tap("VK jonli efir")
        screen.waitFor(UzbekStrings.get("video_player_title"))
        val web = screen.activity.findViewById<WebView>(R.id.player_webview)
        // The live card's embed URL is blank, so its external URL is opened.
        assertEquals("${screen.backend.baseUrl}/video/vk-live", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun shareStartsAChooserWithTheTitlesAndTheStoreUrl() {
        val screen = start()
        screen.waitFor("Radio Dono")
        screen.tap("Share")
        var chooser: Intent? = null
        // nextStartedActivity is taken off the queue once it is read, so the chooser is kept in a
        // variable the first time it is found.
        screen.until { shadowOf(screen.activity).nextStartedActivity?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val shared = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The shared text holds the two titles and the store URL, joined by newlines.
        assertEquals("Radio Dono\nFayzli radio\n${screen.backend.baseUrl}/apps/android", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun sleepTimerSetToItsMinimumStopsThePlayerWhenItRunsOut() {
        val screen = start()
        screen.waitFor("Radio Dono")
        screen.tap("Play")
        screen.until { RadioPlayerHolder.get(screen.activity).isPlaying }
        screen.tap(UzbekStrings.get("sleep_timer_title"))
        val center = screen.host.bounds("05:00").center
        val radius = 80 * screen.host.density
        // Dragging from the 05:00 label's centre outward by the radius moves the dial to 33:00.
        // The drag back up returns it to 05:00, which the test uses as the minimum.
        screen.host.drag(center, center + Offset(radius, 0f))
        screen.waitFor("33:00")
        screen.host.drag(center, center + Offset(2f, -radius))
        screen.waitFor("05:00")
        screen.tap(UzbekStrings.get("start"))

        // This advances the main Looper by five minutes of its own clock, so the timer runs out
        // without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5))
        screen.waitFor(UzbekStrings.get("timer_finished"))
        // Six more seconds check that nothing restarts playback after the timer stops it.
        screen.runFor(6_000)
        assertFalse(RadioPlayerHolder.get(screen.activity).playWhenReady || RadioPlayerHolder.get(screen.activity).isPlaying)
    }

    @Test
    fun homeShowsTheLogoForTheThemeAndTheSocialLinksWithCachedIcons() {
        val screen = start()
        screen.waitFor(UzbekStrings.get("follow_us"))
        screen.until { runCatching { screen.host.bounds("YouTube") }.isSuccess }
        // The cached links are ordered by their keys, which gives Telegram, Instagram, YouTube,
        // and each one must have a non-empty icon file on disk.
        val cached = runBlocking { SocialIconsCache(screen.activity).getCachedSocialLinks() }.toSortedMap().values
        assertEquals(listOf("Telegram", "Instagram", "YouTube"), cached.map { it.label })
        assertTrue(cached.all { File(it.localIconPath!!).length() > 0 })

        screen.tap("Instagram")
        val opened = shadowOf(screen.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // Tapping a social link starts an ACTION_VIEW on that link's URL.
        assertEquals("${screen.backend.baseUrl}/social/instagram", opened.dataString)
        // The stored theme is dark at first.
        screen.until { screen.backend.calls.any { it.path == "/media/logo-dark.png" } }
        // Only the dark logo is ever requested.
        assertFalse(screen.backend.calls.any { it.path == "/media/logo-light.png" })
    }

    @Test
    fun a800dpWideScreenGetsTheTabletLayout() {
        // Qualifiers must be set before start(), because AppScreen builds the activity when it is
        // created.
        RuntimeEnvironment.setQualifiers("w800dp-h600dp-xhdpi")
        val screen = start()
        screen.waitFor("Radio Dono")
        val width = screen.host.size.width
        // The titles stand in the left panel, the controls on the right, on tablet_background.
        assertTrue(screen.host.bounds("Radio Dono").center.x < width / 3f)
        assertTrue(screen.host.bounds("Play").center.x > width / 2f)
        // The pixel at (4, 4) of a rendered frame is the opaque colour 0xFF121212.
        assertEquals(0xFF121212.toInt(), Bitmap.makeFromImage(screen.host.render()).getColor(4, 4))
    }
}
