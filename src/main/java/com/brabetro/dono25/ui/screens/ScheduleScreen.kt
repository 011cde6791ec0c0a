/*
 * Shows one weekday's programmes from MainViewModel's scheduleState, which loadSchedule fills. The
 * chosen day is kept here as a ScheduleDaySlugMapper slug, starting with today's. Tapping a day
 * chip changes the slug, which reruns the load effect. Which of loading, error with retry, empty
 * or the entry rows appear depends on isLoading, error and items. A tapped row is handed to
 * onEntryClick.
 */
package com.brabetro.dono25.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brabetro.dono25.data.remote.ScheduleEntry
import com.brabetro.dono25.i18n.LanguageManager
import com.brabetro.dono25.i18n.UzbekStrings
import com.brabetro.dono25.services.ScheduleDaySlugMapper
import com.brabetro.dono25.ui.main.MainViewModel
import java.time.DayOfWeek

/** A day's programmes, today's first; each weekday can be chosen, and a programme opens its details. */
@Composable
fun ScheduleScreen(
    viewModel: MainViewModel,
    modifier: Modifier = Modifier,
    onEntryClick: (ScheduleEntry) -> Unit = {},
    isDarkTheme: Boolean = true
) {
    val scheduleState by viewModel.scheduleState.collectAsState()
    val langCode by LanguageManager.currentLanguage.collectAsState()
    val isLatin = UzbekStrings.isLatinLangCode(langCode)
    val layout = rememberPhonePageLayout()
    // A plain remember keeps the chosen day across recompositions. When the screen leaves and
    // returns, the choice resets to today.
    var daySlug by remember { mutableStateOf(ScheduleDaySlugMapper.todaySlug()) }

    val textColor = if (isDarkTheme) Color.White else Color(0xFF0052CC)
    val secondary = if (isDarkTheme) Color(0xFF9CA3AF) else Color(0xFF0052CC).copy(alpha = 0.75f)
    val cardBg = if (isDarkTheme) Color(0xFFFFFFFF).copy(alpha = 0.03f) else Color.White
    // The accent is the same in both themes and marks both the selected chip and the times.
    val accent = Color(0xFFE63946)

    // Reloaded for the chosen day, and in the new script when the language changes.
    LaunchedEffect(daySlug, langCode) { viewModel.loadSchedule(daySlug) }

    Box(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = layout.horizontalPadding, end = layout.horizontalPadding, top = layout.topPadding, bottom = layout.bottomPadding)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(layout.compactGap)
        ) {
            Text(UzbekStrings.get("schedule_title", isLatin), color = textColor, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // DayOfWeek.entries runs from Monday to Sunday, so the chips always start on
                // Monday whatever today is.
                for (day in DayOfWeek.entries) {
                    val slug = ScheduleDaySlugMapper.slug(day)
                    // The label key is the enum name lower-cased (for example, MONDAY looks up
                    // "monday"). The chip whose slug equals daySlug gets the accent fill and white
                    // text.
                    Text(
                        text = UzbekStrings.get(day.name.lowercase(), isLatin),
                        color = if (slug == daySlug) Color.White else textColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier
                            .clip(RoundedCornerShape(16.dp))
                            .background(if (slug == daySlug) accent else cardBg)
                            .clickable { daySlug = slug }
                            .padding(horizontal = 12.dp, vertical = 6.dp)
                    )
                }
            }
            Spacer(modifier = Modifier.height(layout.compactGap))

            val items = scheduleState.items
            // The loading text shows only while nothing is listed yet. A reload over existing
            // items leaves them visible without it.
            if (scheduleState.isLoading && items.isEmpty()) {
                Text(UzbekStrings.get("schedule_loading", isLatin), color = secondary)
            }
            scheduleState.error?.let { error ->
                Text(error, color = Color.Red)
                // Retry reloads whichever day is currently selected.
                Button(onClick = { viewModel.loadSchedule(daySlug) }) { Text(UzbekStrings.get("retry", isLatin)) }
            }
            // The empty text needs no items, no loading and no error all at once, so it never
            // appears next to the loading text or an error.
            if (items.isEmpty() && !scheduleState.isLoading && scheduleState.error == null) {
                Text(UzbekStrings.get("schedule_empty", isLatin), color = secondary)
            }
            for (entry in items) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(cardBg)
                        .clickable { onEntryClick(entry) }
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Missing times are dropped before joining. Start "09:00" with end "10:00"
                    // shows "09:00 - 10:00", while start alone shows just "09:00".
                    Text(listOfNotNull(entry.start, entry.end).joinToString(" - "), color = accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    // The title falls back from program to programSlug, then to the "untitled"
                    // text.
                    Text(entry.program ?: entry.programSlug ?: UzbekStrings.get("untitled", isLatin), color = textColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
