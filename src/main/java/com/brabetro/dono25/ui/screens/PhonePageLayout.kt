/*
 * Picks page spacing from the current screen configuration: screens with a smallest width of 600dp
 * or more get one fixed set, while phones get padding and gaps scaled by height, aspect ratio and
 * width.
 */
package com.brabetro.dono25.ui.screens

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class PhonePageLayout(
    val horizontalPadding: Dp,
    val topPadding: Dp,
    val bottomPadding: Dp,
    val compactGap: Dp,
    val sectionGap: Dp,
    val largeGap: Dp,
    val heroTopGap: Dp,
)

@Composable
fun rememberPhonePageLayout(): PhonePageLayout {
    val configuration = LocalConfiguration.current
    val isPhone = configuration.smallestScreenWidthDp < 600
    if (!isPhone) {
        return PhonePageLayout(
            horizontalPadding = 24.dp,
            topPadding = 24.dp,
            bottomPadding = 24.dp,
            compactGap = 8.dp,
            sectionGap = 16.dp,
            largeGap = 24.dp,
            heroTopGap = 40.dp,
        )
    }
    val height = configuration.screenHeightDp
    val width = configuration.screenWidthDp
    /**
     * A zero width gives a ratio of 0, so isVeryTall stays false and there is no division by zero.
     */
    val aspectRatio = if (width > 0) height.toFloat() / width.toFloat() else 0f
    val isShort = height < 700
    val isVeryShort = height < 560
    /**
     * For example, 800 tall by 380 wide gives about 2.11, so compact spacing applies even though
     * the height is not short.
     */
    val isVeryTall = aspectRatio >= 2.05f
    val isNarrow = width <= 360
    val compact = isVeryTall || isVeryShort

    return PhonePageLayout(
        horizontalPadding = when {
            // This branch must come before isNarrow (360 or less), or it could never be reached.
            width <= 320 -> 10.dp
            isNarrow -> 12.dp
            width <= 400 -> 14.dp
            else -> 16.dp
        },
        topPadding = if (compact) 2.dp else if (isShort) 6.dp else 10.dp,
        bottomPadding = when {
            isVeryTall -> 6.dp
            isVeryShort -> 8.dp
            isShort -> 10.dp
            else -> 12.dp
        },
        compactGap = if (compact || isNarrow) 6.dp else 8.dp,
        sectionGap = if (compact) 10.dp else 12.dp,
        largeGap = if (compact || isNarrow) 16.dp else 20.dp,
        heroTopGap = if (compact) 8.dp else 16.dp,
    )
}
