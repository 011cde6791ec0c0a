package com.brabetro.dono25

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.detectNavTaps(
    containerWidthPx: MutableState<Int>,
    showLeftNav: MutableState<Boolean>
) {
    // Only taps in the leftmost 20% of the width count; a 1000 px container reacts to taps at x <=
    // 200. A width of 0 means not yet measured, and all taps are ignored.
    detectTapGestures(
        onTap = { offset ->
            val width = containerWidthPx.value.toFloat()
            if (width > 0f && offset.x <= width * 0.2f) {
                // Each tap in that strip flips the left nav, so a second tap closes what the first
                // one opened.
                setRadioPlayerShowLeftNav(showLeftNav, !radioPlayerShowLeftNav(showLeftNav))
            }
        }
    )
}
