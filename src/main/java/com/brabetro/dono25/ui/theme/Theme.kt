/*
 * Defines the app's Material 3 light and dark colour schemes and a dark page gradient.
 * MyApplicationTheme picks one scheme from darkTheme, which defaults to the system setting, and
 * passes it to MaterialTheme for all content inside it.
 */
package com.brabetro.dono25.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

// The colours of res/values/colors.xml
private val Purple200 = Color(0xFFBB86FC)
private val Purple500 = Color(0xFF6200EE)
private val Purple700 = Color(0xFF3700B3)
private val Teal200 = Color(0xFF03DAC5)
private val Teal700 = Color(0xFF018786)
/**
 * These three colours serve both the dark scheme and the dark gradient.
 */
private val TabletBackground = Color(0xFF121212)
private val TabletSurface = Color(0xFF1E1E1E)
private val TabletOnSurface = Color(0xFFEEEEEE)

/**
 * Roles not set here keep Material's dark-scheme defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Purple200,
    secondary = Teal200,
    tertiary = Purple700,
    background = TabletBackground,
    surface = TabletSurface,
    onBackground = TabletOnSurface,
    onSurface = TabletOnSurface,
)

/**
 * Roles not set here keep Material's light-scheme defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary = Purple500,
    secondary = Teal700,
    tertiary = Purple700,
    background = Color.White,
    surface = Color.White,
    onBackground = Color.Black,
    onSurface = Color.Black,
)

object AppGradients {
    /** The dark pages' background, the dark counterpart of the light pages' white to grey to white. */
    val darkBackground = Brush.verticalGradient(listOf(TabletBackground, TabletSurface, TabletBackground))
}

@Composable
fun MyApplicationTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // Both schemes are built once at file level, so switching theme only swaps which one is
    // passed.
    MaterialTheme(colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme, content = content)
}
