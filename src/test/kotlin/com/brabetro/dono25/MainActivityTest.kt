/*
 * Drives MainActivity end to end through AppScreen. It checks play, pause and stop against the
 * shared player's state, deep-link and menu navigation across a lifecycle round trip, and a second
 * start that must show the home from cache alone while the backend refuses every key.
 */
package com.brabetro.dono25

import android.content.Intent
import com.brabetro.dono25.services.RadioPlayerHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * RadioPlayerHolder keeps one player across activities, so it is released after each test to
     * stop playback carrying into the next one.
     */
    @After
    fun release() = RadioPlayerHolder.release()

    @Test
    fun theHomeShowsTheStationAndPlaysAndPausesItsStream() {
        val screen = AppScreen()
        screen.waitFor("Radio Dono")
        screen.tap("Play")
        // Each control is confirmed through the player's own isPlaying flag, not through what the
        // screen shows.
        screen.until { RadioPlayerHolder.get(screen.activity).isPlaying }
        screen.tap("Pause")
        screen.until { !RadioPlayerHolder.get(screen.activity).isPlaying }
        screen.tap("Play")
        screen.until { RadioPlayerHolder.get(screen.activity).isPlaying }
        screen.tap("Stop")
        screen.until { !RadioPlayerHolder.get(screen.activity).isPlaying }

        // A user stop is not a lost stream: seconds later the recovery has not restarted it.
        screen.runFor(6_000)
        assertFalse(RadioPlayerHolder.get(screen.activity).playWhenReady || RadioPlayerHolder.get(screen.activity).isPlaying)
        screen.close()
    }

    @Test
    fun aDeepLinkOpensItsScreenOnceAndTheMenuReachesEachDestinationAndHome() {
        // The deep link opens the hosts screen first. That is why a host's name is the first thing
        // awaited.
        val link = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra(MainActivity.EXTRA_DEEPLINK, "dono25://hosts")
        val screen = AppScreen(intent = link)
        screen.waitFor("Aziz Karimov")
        // Each menu item is paired with a text that only its destination shows, which proves the
        // right screen opened.
        for ((item, shown) in listOf("Jonli efirlar" to "VK jonli efir", "Ijodiy jamoa" to "Malika Yusupova", "Sozlamalar" to "Lotin", "Biz haqimizda" to "info@radio.example")) {
            screen.openMenu()
            screen.tap(item)
            screen.waitFor(shown)
        }
        screen.openMenu()
        screen.tap("Orqaga")
        // Menyu disappearing shows that the menu has closed after going back home.
        screen.until { screen.shows("Radio Dono") && !screen.shows("Menyu") }

        // Back in front later, the app stays where the user left it.
        screen.controller.pause().stop().start().resume()
        // This waits 500 ms of wall time while frames run, to give any reopening of the earlier
        // screen a chance to appear.
        val end = System.currentTimeMillis() + 500
        screen.until { System.currentTimeMillis() > end }
        assertTrue(screen.shows("Radio Dono") && !screen.shows("Aziz Karimov"))
        screen.close()
    }

    @Test
    fun aSecondStartWithTheBackendDownShowsTheCachedHome() {
        val first = AppScreen()
        // The first run must reach the home with a programme row, so the home data is in the local
        // cache.
        first.until { first.shows("Radio Dono") && first.shows("Jonli efir") && first.programme() != null }
        val programme = first.programme()
        // Down before the first app closes, so none of its late calls is answered.
        first.backend.acceptedKeys = emptySet()
        first.close()

        // The second start refuses every key from its first call, so anything it shows must come
        // from the cache.
        val second = AppScreen(backendUp = false)
        second.until { second.shows("Radio Dono") && second.shows("Jonli efir") && second.programme() != null }
        assertEquals(programme, second.programme())
        // No /wp-json/ call succeeded on the second start.
        assertTrue(second.backend.calls.none { it.path.startsWith("/wp-json/") && it.status == 200 })
        second.close()
    }
}

/** The home's current or next programme row ("10:00 - 14:00  Kunduzgi musiqa"), if shown. */
fun AppScreen.programme(): String? = host.texts().firstOrNull { Regex("^\\d\\d:\\d\\d - \\d\\d:\\d\\d  ").containsMatchIn(it) }
