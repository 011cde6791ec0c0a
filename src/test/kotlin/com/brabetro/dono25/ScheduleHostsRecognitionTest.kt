/*
 * Reaches the schedule, a host's page and song recognition through the menu and taps, as a user
 * would. It checks the day-dependent schedule, a host page served from storage while the backend
 * refuses, and recognition matches from the audio stream going into the playlist.
 */
package com.brabetro.dono25

import java.time.DayOfWeek
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import servers.audio.Songs

/** The schedule, host details and recognition screens, reached as a user reaches them. */
@RunWith(RobolectricTestRunner::class)
class ScheduleHostsRecognitionTest {
    private val app = AppScreen()

    @After
    fun close() = app.close()

    @Test
    fun theScheduleShowsTodayThenTheChosenDayAndAProgrammeOpensItsDetails() {
        // The expected programmes depend on the real current day of the week.
        val weekend = LocalDate.now().dayOfWeek in setOf(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY)
        // The weekday morning show and the weekend family show each run on one side of the week only.
        val (today, other, otherDay) = if (weekend) Triple("Dam olish kuni", "Tonggi shou", "Dushanba") else Triple("Tonggi shou", "Dam olish kuni", "Shanba")
        app.waitFor("Radio Dono")
        app.openMenu()
        app.tap("Dasturlar")
        app.waitFor(today)
        // Programmes on both sides of the week are shown, but the other side's own show is not.
        assertTrue(app.shows("Efir dasturi") && app.shows("Kechki efir") && !app.shows(other))

        app.tap(otherDay)
        // Picking the other day swaps today's show for that day's show.
        app.until { app.shows(other) && !app.shows(today) }
        app.tap(other)
        app.waitFor("Tavsif")
        // The details show the host of whichever show was opened.
        app.waitFor(if (weekend) "Aziz Karimov" else "Nodira Azimova")
    }

    @Test
    fun aHostOpensWithItsDetailsAndTheStoredHostShowsWhenTheBackendRefuses() {
        app.waitFor("Radio Dono")
        app.openMenu()
        app.tap("Ijodiy jamoa")
        app.tap("Aziz Karimov")
        app.waitFor("O'n yildan beri efirda.")
        assertTrue(listOf("Bosh diktor", "Tajriba", "10 yil", "Yangiliklar", "Tong yaxshi boshlansin!", "Du-Ju 07:00", "Instagram").all(app::shows))

        // fresh() returns the same backend object as app.backend. It refuses every key from here
        // on and also clears the recorded calls, so the 403 check below only sees calls made after
        // this line.
        TestBackend.fresh().acceptedKeys = emptySet()
        app.openMenu()
        app.tap("Ijodiy jamoa")
        app.tap("Aziz Karimov")
        app.until { app.backend.calls.any { it.path.endsWith("/hosts/aziz") && it.status == 403 } }
        app.waitFor("O'n yildan beri efirda.")
        // The page is shown from storage without the load-error text.
        assertFalse(app.shows("Sahifani yuklab bo'lmadi"))
    }

    @Test
    fun recognitionStartsFromThePlayerMatchesTheStreamIntoThePlaylistAndStops() {
        app.waitFor("Radio Dono")
        app.tap("Pleylist")
        app.waitFor("Pleylist hozircha bo'sh")
        app.tap("Start")
        // This gets a longer timeout than the default 15 s, because matching waits on streamed
        // audio and recognition retries.
        app.until(40_000) { "Match" in app.host.texts() }
        // single requires exactly one known song to be on screen.
        val song = Songs.all.single { app.shows(it.title) }
        // The match and its playlist entry.
        assertEquals(2, app.host.texts().count { it == song.title })
        assertTrue(app.shows(song.artist) && !app.shows("Pleylist hozircha bo'sh"))

        app.tap("Stop")
        app.waitFor("Stopped")
        // After stopping, only the playlist entry keeps the title.
        assertEquals(1, app.host.texts().count { it == song.title })
        app.tap("Orqaga")
        app.waitFor("Radio Dono")
        // Start is no longer shown once back on the home.
        assertFalse(app.shows("Start"))
    }
}
