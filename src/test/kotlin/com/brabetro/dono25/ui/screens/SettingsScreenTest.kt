/*
 * Walks the app from the home screen through the menu into the settings screen and back, checking
 * that each theme and script choice is saved in LocalDataStore. The test then confirms that the
 * home screen is shown again in Cyrillic.
 */
package com.brabetro.dono25.ui.screens

import androidx.compose.ui.geometry.Offset
import com.brabetro.dono25.AppScreen
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.programme
import com.brabetro.dono25.services.RadioPlayerHolder
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsScreenTest {
    @After
    fun release() = RadioPlayerHolder.release()

    @Test
    fun theThemeAndTheScriptAreSavedAndTheHomeReloadsInCyrillic() {
        val screen = AppScreen()
        val store = LocalDataStore(screen.activity)
        screen.waitFor("Radio Dono")
        screen.openMenu()
        screen.tap("Sozlamalar")
        screen.waitFor("Tizim")
        // The system switch sits 36 dp right of its label and is 52 dp wide.
        val label = screen.host.bounds("Tizim")
        // The 36 dp gap plus half of the 52 dp switch width puts the tap at the switch's centre,
        // 62 dp past the label's right edge; multiplying by the host's density turns dp into
        // pixels.
        screen.host.tapAt(Offset(label.right + 62 * screen.host.density, label.center.y))
        screen.until { store.getUseSystemTheme() }
        screen.tap("Yorug'")
        // Picking a fixed theme also has to clear the system-theme flag that the switch just set.
        screen.until { store.getTheme() == "light" && !store.getUseSystemTheme() }
        screen.tap("Qorong'u")
        screen.until { store.getTheme() == "dark" }

        screen.tap("Кирилл")
        // The settings title must also appear in Cyrillic, which proves the open screen took up
        // the new script without being reopened.
        screen.until { store.getLanguage() == "uz-cyrillic" && screen.shows("Созламалар") }
        screen.openMenu()
        screen.tap("Орқага")
        // The `== true` makes a null programme fail the wait instead of passing it.
        screen.until { screen.shows("Файзли радио") && screen.programme()?.contains(Regex("\\p{IsCyrillic}")) == true }
        screen.close()
    }
}
