/*
 * Drives the whole app UI through AppScreen, starting with the backend refusing every key. It
 * opens the about page from the menu, sees the retry text in place of the contacts, then lets keys
 * through and retries. The page's HTML is drawn by a TextView, so the successful load is confirmed
 * by counting bright pixels in a render. The fixed window size and native graphics mode give the
 * render real pixels.
 */
package com.brabetro.dono25.ui.screens

import com.brabetro.dono25.AppScreen
import com.brabetro.dono25.TestBackend
import com.brabetro.dono25.services.RadioPlayerHolder
import org.jetbrains.skia.Bitmap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AboutScreenTest {
    @After
    fun release() = RadioPlayerHolder.release()

    @Test
    fun aFailedLoadOffersRetryWhichLoadsThePageAndAVisitShowsTheContacts() {
        val screen = AppScreen(backendUp = false)
        screen.waitFor("106.5 FM")
        screen.openMenu()
        screen.tap("Biz haqimizda")
        screen.waitFor("Qayta urinib ko'rish")
        // While loading fails, the contacts are absent.
        assertFalse(screen.shows("Elektron pochta"))

        screen.backend.acceptedKeys = TestBackend.appKeys
        screen.tap("Qayta urinib ko'rish")
        // More than 300 bright pixels below the title means the page text was drawn.
        screen.until { !screen.shows("Qayta urinib ko'rish") && pageTextPixels(screen) > 300 }

        screen.openMenu()
        // Going back and opening the page again shows the contacts on the revisit.
        screen.tap("Orqaga")
        screen.openMenu()
        screen.tap("Biz haqimizda")
        screen.until { listOf("Elektron pochta", "info@radio.example", "Telefon", "+998 71 200 00 00").all(screen::shows) }

        // With no email app on the device, the tap says so instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // Tapping the email address shows a toast naming it instead of opening an app.
        screen.tap("info@radio.example")
        assertEquals("Ochib bo'lmadi: info@radio.example", ShadowToast.getTextOfLatestToast())
        screen.close()
    }

    /** The white pixels below the page's title: the page's HTML text, which a TextView draws. */
    private fun pageTextPixels(screen: AppScreen): Int {
        // The count starts at the row just below the title's bounds.
        val top = screen.host.bounds("Biz haqimizda").bottom.toInt()
        val pixels = Bitmap.makeFromImage(screen.host.render()).readPixels()!!
        // The pixels are stored four bytes each, row after row, so the first byte of row top is at
        // top × width × 4.
        val from = top * screen.host.size.width * 4
        // A pixel counts when its first three bytes all exceed 200; & 0xFF reads each signed byte
        // as 0 to 255.
        return (from until pixels.size step 4).count { i -> (0..2).all { pixels[i + it].toInt() and 0xFF > 200 } }
    }
}
