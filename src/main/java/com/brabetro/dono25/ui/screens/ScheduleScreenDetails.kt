/*
 * Renders a scrollable detail page for one schedule entry: a square cover image, the program
 * title, a time line, an optional description and a tappable list of hosts. ScheduleScreenDetails
 * picks theme colors, collects the current language from LanguageManager to localize labels, and
 * passes each host to HostCard with a click handler that forwards the host's trimmed slug to
 * onHostClick. Time text prefers the entry's preformatted strings and otherwise runs Unix-second
 * timestamps through formatTime. All paddings and gaps come from the phone layout object, so
 * spacing changes there affect the whole page.
 */
package com.brabetro.dono25.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.brabetro.dono25.data.remote.ScheduleEntry
import com.brabetro.dono25.data.remote.ScheduleHostDetail
import com.brabetro.dono25.i18n.LanguageManager
import com.brabetro.dono25.i18n.UzbekStrings
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

/**
 * Builds the whole page for one entry; navigation is left to the caller through onHostClick, which
 * only ever receives a non-blank, trimmed slug.
 */
@Composable
fun ScheduleScreenDetails(
    modifier: Modifier = Modifier,
    entry: ScheduleEntry,
    isDarkTheme: Boolean = true,
    onHostClick: (String) -> Unit
) {
    val context = LocalContext.current
    // Collected as state so label texts recompose when the language changes.
    val currentLang by LanguageManager.currentLanguage.collectAsState()
    val scrollState = rememberScrollState()
    // Supplies the top, bottom and horizontal paddings and the section gaps used below.
    val phoneLayout = rememberPhonePageLayout()
    
    // In light theme the title, description and accent colors share one value; only dark theme
    // uses distinct colors.
    val textColor     = if (isDarkTheme) Color.White       else Color(0xFF0052CC)
    val descColor     = if (isDarkTheme) Color(0xFF9CA3AF) else Color(0xFF0052CC)
    val accentColor   = if (isDarkTheme) Color(0xFF06B6D4) else Color(0xFF0052CC)
    val cardBg        = Color(if (isDarkTheme) 0xFF1E293B else 0xFFFFFFFF)
    val borderCol     = Color(if (isDarkTheme) 0x3306B6D4 else 0x4D0052CC)
    val shadowColor   = Color(if (isDarkTheme) 0x3306B6D4 else 0x1A000000)
    val hostCardElevation = if (isDarkTheme) 4.dp else 8.dp

    // Used when the entry has no cover, so the square card never stays empty.
    val fallbackImageUrl = "https://admin.station.example/wp-content/uploads/2025/12/task_01kcs17w3deyyb0303z8fwvaac_1766071764_img_0-150x150.webp"

    Box(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(top = phoneLayout.topPadding, bottom = phoneLayout.bottomPadding)
        ) {
            // 1. IMAGE SECTION
            val imageUrl = entry.cover?.url ?: fallbackImageUrl
            // The 1:1 aspect ratio applied to the full width gives a square cover, padded on both
            // sides.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .padding(horizontal = phoneLayout.horizontalPadding),
                shape = RoundedCornerShape(24.dp)
            ) {
                // Crop scaling fills the square without distortion; crossfade softens the switch
                // from blank to the loaded image.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(imageUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = entry.program ?: "Program Cover",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }

            Spacer(modifier = Modifier.height(phoneLayout.largeGap))

            // 2. INFO SECTION (padded)
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = phoneLayout.horizontalPadding)) {
                // The title falls back from program name to slug and then to the localized
                // "untitled" label, so it is never null.
                Text(
                    text = entry.program ?: entry.programSlug ?: UzbekStrings.getByLangCode("untitled", currentLang),
                    color = textColor,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(bottom = 8.dp)
                )

                // Prefers the server string; otherwise converts start_ts, and shows a dash when
                // both are missing.
                val startText = entry.start ?: entry.start_ts?.let { formatTime(it) } ?: "—"
                // The end defaults to an empty string instead of a dash, so a missing end can be
                // detected below.
                val endText = entry.end ?: entry.end_ts?.let { formatTime(it) } ?: ""
                
                Text(
                    text = if (endText.isBlank() || endText == "—") {
                        startText
                    } else {
                        "$startText - $endText"
                    },
                    color = textColor,
                    fontSize = 18.sp,
                    modifier = Modifier.padding(bottom = phoneLayout.sectionGap)
                )

                // The label and the text appear only together, and only for a non-blank
                // description.
                if (!entry.description.isNullOrBlank()) {
                    Text(
                        text = UzbekStrings.getByLangCode("description_label", currentLang),
                        color = textColor,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(top = phoneLayout.sectionGap, bottom = phoneLayout.compactGap)
                    )
                    Text(
                        text = entry.description,
                        color = descColor,
                        fontSize = 14.sp,
                        lineHeight = 20.sp,
                        modifier = Modifier.padding(bottom = phoneLayout.largeGap)
                    )
                }

                // A null host list is treated like an empty one, so the header is hidden in both
                // cases.
                val hosts = entry.hosts_details ?: emptyList()
                if (hosts.isNotEmpty()) {
                    Text(
                        text = UzbekStrings.getByLangCode("hosts_header", currentLang),
                        color = textColor,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.padding(top = phoneLayout.sectionGap, bottom = phoneLayout.sectionGap)
                    )
                    
                    // The click lambda is remembered per host and rebuilt only when the host or
                    // onHostClick changes, so HostCard receives a stable onClick across
                    // recompositions.
                    hosts.forEach { hostDetail ->
                        // Create onClick once per hostDetail
                        val openHost = remember(hostDetail, onHostClick) {
                            {
                                // Trimming removes stray whitespace, so " alice " navigates as
                                // "alice", and a slug made only of spaces becomes blank.
                                val normalizedSlug = hostDetail.slug?.trim()
                                Timber.d(
                                    "ScheduleScreenDetails: host click name=%s raw_slug=%s normalized=%s",
                                    hostDetail.name,
                                    hostDetail.slug,
                                    normalizedSlug
                                )
                                // A blank or null slug logs a warning and does nothing; the card
                                // still looks clickable.
                                if (!normalizedSlug.isNullOrBlank()) {
                                    onHostClick(normalizedSlug)
                                } else {
                                    Timber.w(
                                        "ScheduleScreenDetails: host slug blank, ignoring click for host=%s",
                                        hostDetail.name
                                    )
                                }
                            }
                        }
                        
                        // A spacer follows each card, so the last host also gets a trailing gap
                        // before the final spacer.
                        HostCard(
                            detail = hostDetail,
                            isDarkTheme = isDarkTheme,
                            onClick = openHost
                        )
                        Spacer(modifier = Modifier.height(phoneLayout.sectionGap))
                    }
                }

                Spacer(modifier = Modifier.height(phoneLayout.largeGap))
            }
        }
    }
}

/**
 * Shows one host row: a 50dp photo or a lettered placeholder, followed by the name. The whole row
 * is the click target.
 */
@Composable
private fun HostCard(
    modifier: Modifier = Modifier,
    detail: ScheduleHostDetail,
    isDarkTheme: Boolean = true,
    onClick: () -> Unit
) {
    val context = LocalContext.current
    val currentLang by LanguageManager.currentLanguage.collectAsState()
    val textColor = if (isDarkTheme) Color.White else Color(0xFF0052CC)
    val borderColor = Color(if (isDarkTheme) 0x3306B6D4 else 0x4D0052CC)
    val placeholderBg = Color(if (isDarkTheme) 0xFF0F172A else 0xFFF5F5F5)

    // clickable comes before the padding, so the vertical padding area also responds to taps.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val photoUrl = detail.photo?.url
        
        // A null or blank photo URL falls through to the placeholder box instead of loading an
        // image.
        if (!photoUrl.isNullOrBlank()) {
            // The border is added only in dark theme, and the clip keeps the photo inside the
            // rounded corners.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(photoUrl)
                    .crossfade(true)
                    .build(),
                contentDescription = detail.name ?: "Host Photo",
                modifier = Modifier
                    .size(50.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .then(if (isDarkTheme) Modifier.border(2.dp, borderColor, RoundedCornerShape(12.dp)) else Modifier),
                contentScale = ContentScale.Crop
            )
        } else {
            // The placeholder uses the same size, clip and dark-theme border as the photo, so rows
            // line up in either case.
            Box(
                modifier = Modifier
                    .size(50.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(placeholderBg)
                    .then(if (isDarkTheme) Modifier.border(2.dp, borderColor, RoundedCornerShape(12.dp)) else Modifier),
                contentAlignment = Alignment.Center
            ) {
                // Shows the name's first character in uppercase, such as "B" for "bob". Only a
                // null name gives "?"; an empty name gives an empty initial.
                Text(
                    text = detail.name?.take(1)?.uppercase() ?: "?",
                    color = textColor,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        
        // Same fallback order as the page title: name, then slug, then "untitled", kept to a
        // single line.
        Text(
            text = detail.name ?: detail.slug ?: UzbekStrings.getByLangCode("untitled", currentLang),
            color = textColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}

/**
 * Turns a Unix time in seconds into an "HH:mm" string in the device's default locale and time
 * zone.
 */
private fun formatTime(timestamp: Long): String {
    // Any exception returns the raw number as text, so the time line always has a value.
    return try {
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        // Seconds are multiplied by 1000 because Date takes milliseconds; for example, 3600
        // becomes 3,600,000 ms, which is "01:00" when the zone is UTC.
        sdf.format(Date(timestamp * 1000))
    } catch (e: Exception) {
        timestamp.toString()
    }
}
