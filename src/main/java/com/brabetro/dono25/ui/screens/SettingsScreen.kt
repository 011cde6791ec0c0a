/*
 * Builds a settings page where the user picks a light or dark theme, lets the system decide the
 * theme, or switches the Uzbek script between Latin and Cyrillic. SettingsScreen reads the current
 * language from LanguageManager and the theme flags from the optional MainViewModel. It derives
 * one palette from them and passes state and callbacks down to two section composables. The
 * sections and tiles hold no state of their own: they draw what they are given and report clicks
 * upward. Each change goes back through the view model or LanguageManager and reaches the UI when
 * those flows emit and the screen recomposes.
 */
package com.brabetro.dono25.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brabetro.dono25.R
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.i18n.LanguageManager
import com.brabetro.dono25.i18n.UzbekStrings
import com.brabetro.dono25.ui.main.MainViewModel
import com.brabetro.dono25.ui.theme.AppGradients
import kotlinx.coroutines.launch

/**
 * Root of the page. When mainViewModel is null, both theme flags read as false, so the page draws
 * in light mode with the system switch off. The theme callbacks then do nothing because every call
 * goes through a safe call; language selection still works because it does not use the view model.
 */
@Composable
fun SettingsScreen(
    modifier: Modifier = Modifier,
    mainViewModel: MainViewModel? = null
) {
    val context = LocalContext.current
    // remember keeps one LocalDataStore for as long as this screen stays in composition, so
    // recomposition does not build a new store each time the language or theme changes.
    val store = remember { LocalDataStore(context) }
    // This scope belongs to the composition, so a save that is still running is cancelled if the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    // Collecting the flow as state makes the whole screen recompose whenever LanguageManager emits
    // a new code. Titles, labels and tile selection therefore switch script immediately.
    val currentLanguage by LanguageManager.currentLanguage.collectAsState()
    // One flag for the script, worked out once here and passed down, so ThemeModeSection does not
    // have to read the language code itself.
    val isLatin = UzbekStrings.isLatinLangCode(currentLanguage)
    val isDarkTheme = mainViewModel?.isDarkTheme?.collectAsState()?.value ?: false
    val isSystemThemeEnabled = mainViewModel?.isSystemThemeEnabled?.collectAsState()?.value ?: false

    // Every color below depends only on isDarkTheme. Toggling the theme recolors the whole page in
    // one recomposition.
    val ink = if (isDarkTheme) Color.White else Color(0xFF2452A4)
    val softCardBg = if (isDarkTheme) Color.White.copy(alpha = 0.12f) else Color(0xFFF5F9FF)
    val previewBorder = if (isDarkTheme) Color.White.copy(alpha = 0.06f) else Color.Gray.copy(alpha = 0.22f)
    val selectedColor = Color(0xFF0A84FF)
    // Unselected indicators use the ink color at 65% alpha, so they stay readable against either
    // background.
    val unselectedColor = ink.copy(alpha = 0.65f)

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(internalPageBackground(isDarkTheme))
    ) {
        // The two padding calls stack, so the bottom inset is 35 + 45 = 80dp. Because padding
        // comes after verticalScroll, this space sits inside the scrolling content and the last
        // section can scroll clear of the bottom edge.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(start = 5.dp, top = 35.dp, end = 5.dp, bottom = 35.dp)
                .padding(bottom = 45.dp),
            verticalArrangement = Arrangement.spacedBy(28.dp)
        ) {
            Text(
                text = UzbekStrings.get("settings", isLatin),
                modifier = Modifier.fillMaxWidth(),
                color = ink,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            ThemeModeSection(
                isDarkTheme = isDarkTheme,
                isSystemThemeEnabled = isSystemThemeEnabled,
                primary = ink,
                sectionBackground = softCardBg,
                thumbnailBorder = previewBorder,
                activeSelection = selectedColor,
                inactiveSelection = unselectedColor,
                isLatin = isLatin,
                onSelectLight = {
                    mainViewModel?.setSystemThemeEnabled(false)
                    mainViewModel?.setDarkTheme(false)
                },
                onSelectDark = {
                    mainViewModel?.setSystemThemeEnabled(false)
                    mainViewModel?.setDarkTheme(true)
                },
                onToggleSystem = { enabled ->
                    if (enabled) {
                        mainViewModel?.setSystemThemeEnabled(true)
                    } else {
                        mainViewModel?.setSystemThemeEnabled(false)
                        mainViewModel?.setDarkTheme(false)
                    }
                }
            )

            LanguageSection(
                currentLanguage = currentLanguage,
                primary = ink,
                sectionBackground = softCardBg,
                thumbnailBorder = previewBorder,
                activeSelection = selectedColor,
                inactiveSelection = unselectedColor,
                onSelectLatin = {
                    LanguageManager.setLanguage("uz-latin")
                    scope.launch { store.saveLanguage("uz-latin") }
                },
                onSelectCyrillic = {
                    LanguageManager.setLanguage("uz-cyrillic")
                    scope.launch { store.saveLanguage("uz-cyrillic") }
                }
            )
        }
    }
}

/**
 * Shows the theme tiles and the system switch. A tile counts as selected only when system mode is
 * off. With system mode on, both tiles show the unselected icon and only the switch is checked.
 */
@Composable
private fun ThemeModeSection(
    isDarkTheme: Boolean,
    isSystemThemeEnabled: Boolean,
    primary: Color,
    sectionBackground: Color,
    thumbnailBorder: Color,
    activeSelection: Color,
    inactiveSelection: Color,
    isLatin: Boolean,
    onSelectLight: () -> Unit,
    onSelectDark: () -> Unit,
    onToggleSystem: (Boolean) -> Unit
) {
    // The title and the switch label are written inline in both scripts rather than looked up
    // through UzbekStrings.
    val title = if (isLatin) "Mavzu rejimi" else "Мавзу режими"
    val systemLabel = if (isLatin) "Tizim" else "Тизим"

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth(),
            color = primary,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(sectionBackground)
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                ThemeTile(
                    previewRes = R.drawable.light_theme,
                    fallbackIcon = Icons.Filled.LightMode,
                    label = if (isLatin) UzbekStrings.getByLangCode("light", "uz-latin") else UzbekStrings.getByLangCode("light", "uz-cyrillic"),
                    isSelected = !isSystemThemeEnabled && !isDarkTheme,
                    primary = primary,
                    thumbnailBorder = thumbnailBorder,
                    activeSelection = activeSelection,
                    inactiveSelection = inactiveSelection,
                    onClick = onSelectLight,
                    modifier = Modifier.weight(1f)
                )
                ThemeTile(
                    previewRes = R.drawable.dark_theme,
                    fallbackIcon = Icons.Filled.DarkMode,
                    label = UzbekStrings.getByLangCode("dark", if (isLatin) "uz-latin" else "uz-cyrillic"),
                    isSelected = !isSystemThemeEnabled && isDarkTheme,
                    primary = primary,
                    thumbnailBorder = thumbnailBorder,
                    activeSelection = activeSelection,
                    inactiveSelection = inactiveSelection,
                    onClick = onSelectDark,
                    modifier = Modifier.weight(1f)
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(36.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = systemLabel,
                        color = primary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Switch(
                        checked = isSystemThemeEnabled,
                        onCheckedChange = onToggleSystem
                    )
                }
            }
        }
    }
}

/**
 * Shows the script choice as two side-by-side tiles. The title comes from isLatinLangCode.
 * Selection, however, needs an exact match with "uz-cyrillic" or "uz-latin", so any other code
 * leaves both tiles unselected while the title still shows one script.
 */
@Composable
private fun LanguageSection(
    currentLanguage: String,
    primary: Color,
    sectionBackground: Color,
    thumbnailBorder: Color,
    activeSelection: Color,
    inactiveSelection: Color,
    onSelectLatin: () -> Unit,
    onSelectCyrillic: () -> Unit
) {
    val title = if (UzbekStrings.isLatinLangCode(currentLanguage)) "Til" else "Тил"

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth(),
            color = primary,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(sectionBackground)
                .padding(18.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            LanguageTile(
                previewText = "Кирилл\nалифбосида",
                label = "Кирилл",
                isSelected = currentLanguage == "uz-cyrillic",
                primary = primary,
                thumbnailBorder = thumbnailBorder,
                activeSelection = activeSelection,
                inactiveSelection = inactiveSelection,
                onClick = onSelectCyrillic,
                modifier = Modifier.weight(1f)
            )
            LanguageTile(
                previewText = "Lotin\nalifbosida",
                label = "Lotin",
                isSelected = currentLanguage == "uz-latin",
                primary = primary,
                thumbnailBorder = thumbnailBorder,
                activeSelection = activeSelection,
                inactiveSelection = inactiveSelection,
                onClick = onSelectLatin,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * A clickable theme tile made of a preview image above a label and a selection indicator.
 * previewRes may be null, in which case PreviewBox falls back to fallbackIcon. Both calls in this
 * file pass a drawable.
 */
@Composable
private fun ThemeTile(
    previewRes: Int?,
    fallbackIcon: ImageVector,
    label: String,
    isSelected: Boolean,
    primary: Color,
    thumbnailBorder: Color,
    activeSelection: Color,
    inactiveSelection: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // clip comes before clickable so the press ripple follows the rounded corners. padding comes
    // after clickable so the 8dp margin is also part of the touch area.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .clickable(onClick = onClick)
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        PreviewBox(
            previewRes = previewRes,
            fallbackIcon = fallbackIcon,
            width = 120.dp,
            height = 240.dp,
            cornerRadius = 18.dp,
            thumbnailBorder = thumbnailBorder,
            primary = primary
        )
        SelectionLabel(
            label = label,
            isSelected = isSelected,
            primary = primary,
            activeSelection = activeSelection,
            inactiveSelection = inactiveSelection
        )
    }
}

/**
 * Same layout as ThemeTile, but the preview is a text sample, and the 12dp corners match
 * LanguagePreviewTextBox.
 */
@Composable
private fun LanguageTile(
    previewText: String,
    label: String,
    isSelected: Boolean,
    primary: Color,
    thumbnailBorder: Color,
    activeSelection: Color,
    inactiveSelection: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        LanguagePreviewTextBox(
            text = previewText,
            thumbnailBorder = thumbnailBorder
        )
        SelectionLabel(
            label = label,
            isSelected = isSelected,
            primary = primary,
            activeSelection = activeSelection,
            inactiveSelection = inactiveSelection
        )
    }
}

/**
 * Shared by both tile types: a label followed by a filled check when selected or an empty circle
 * when not. The tint shows the same state by switching between the active and inactive colors.
 */
@Composable
private fun SelectionLabel(
    label: String,
    isSelected: Boolean,
    primary: Color,
    activeSelection: Color,
    inactiveSelection: Color
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            color = primary,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
        Icon(
            imageVector = if (isSelected) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = if (isSelected) activeSelection else inactiveSelection
        )
    }
}

/**
 * A square 120dp text sample. clip comes before background so the white fill keeps the rounded
 * corners, and the border is drawn on the same 12dp shape.
 */
@Composable
private fun LanguagePreviewTextBox(
    text: String,
    thumbnailBorder: Color,
) {
    Box(
        modifier = Modifier
            .size(120.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .border(
                width = 1.dp,
                color = thumbnailBorder,
                shape = RoundedCornerShape(12.dp)
            ),
        contentAlignment = Alignment.Center
    ) {
        // Fixed dark text on a white background, independent of the theme.
        Text(
            text = text,
            color = Color(0xFF111111),
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = 19.sp
        )
    }
}

/**
 * Draws a framed preview of the given size. It shows the drawable when previewRes is non-null,
 * otherwise the fallback icon on a faint primary tint.
 */
@Composable
private fun PreviewBox(
    previewRes: Int?,
    fallbackIcon: ImageVector,
    width: Dp,
    height: Dp,
    cornerRadius: Dp,
    thumbnailBorder: Color,
    primary: Color
) {
    Box(
        modifier = Modifier
            .size(width = width, height = height)
            .clip(RoundedCornerShape(cornerRadius))
            .border(
                width = 1.dp,
                color = thumbnailBorder,
                shape = RoundedCornerShape(cornerRadius)
            ),
        contentAlignment = Alignment.TopStart
    ) {
        if (previewRes != null) {
            // Crop fills the whole frame while keeping the image's aspect ratio. Any overflow is
            // cut off by the clip above instead of leaving empty bands.
            Image(
                painter = painterResource(id = previewRes),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(primary.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = fallbackIcon,
                    contentDescription = null,
                    modifier = Modifier.size(34.dp),
                    tint = primary
                )
            }
        }
    }
}

/**
 * Chooses the page background. Dark mode uses the shared AppGradients.darkBackground. Light mode
 * builds a vertical gradient from white through a pale grey and back to white, so the top and
 * bottom edges are both white.
 */
private fun internalPageBackground(isDarkTheme: Boolean): Brush {
    return if (isDarkTheme) {
        AppGradients.darkBackground
    } else {
        Brush.verticalGradient(
            colors = listOf(
                Color(0xFFFFFFFF),
                Color(0xFFF5F7FA),
                Color(0xFFFFFFFF)
            )
        )
    }
}
