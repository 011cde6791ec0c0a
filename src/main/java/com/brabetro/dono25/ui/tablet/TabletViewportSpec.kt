/*
 * Holds a tablet screen's width and height together with panel, card, section and frequency sizes,
 * font sizes and layout flags as one immutable value.
 */
package com.brabetro.dono25.ui.tablet

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * As a data class, specs with equal fields compare equal, and copy() can change single fields.
 */
data class TabletViewportSpec(
    val widthDp: Dp,
    val heightDp: Dp,
    val isVoyahWide: Boolean,
    val leftPanelWidth: Dp,
    val leftPanelPadding: Dp,
    val leftPanelGap: Dp,
    val leftPosterSize: Dp,
    val leftTitleFont: TextUnit,
    val leftSubtitleFont: TextUnit,
    val sectionHeight: Dp,
    val cardSize: Dp,
    val labelColumnWidth: Dp,
    val sectionPrimaryFont: TextUnit,
    val sectionSecondaryFont: TextUnit,
    val sectionContentPadding: Dp,
    val frequencyFont: TextUnit,
    val frequencyPulseSize: Dp,
    val frequencySpacing: Dp,
    val controlsCompact: Boolean,
    val bottomSpacer: Dp,
)
