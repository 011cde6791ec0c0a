package com.brabetro.dono25

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brabetro.dono25.analytics.AnalyticsTracker
import com.brabetro.dono25.data.remote.ScheduleEntry
import com.brabetro.dono25.i18n.LanguageManager
import com.brabetro.dono25.i18n.UzbekStrings
import com.brabetro.dono25.services.NowPlayingRegistry
import com.brabetro.dono25.shazam.ShazamScreen
import com.brabetro.dono25.ui.main.MainViewModel
import com.brabetro.dono25.ui.screens.AboutScreen
import com.brabetro.dono25.ui.screens.HostDetailsScreen
import com.brabetro.dono25.ui.screens.HostsScreen
import com.brabetro.dono25.ui.screens.ScheduleScreen
import com.brabetro.dono25.ui.screens.ScheduleScreenDetails
import com.brabetro.dono25.ui.screens.SettingsScreen
import com.brabetro.dono25.ui.screens.StreamsScreen
import com.brabetro.dono25.ui.screens.rememberPhonePageLayout
import com.brabetro.dono25.ui.theme.AppGradients

/**
 * The home/player screen and the destinations its left navigation reaches. A deep link handed in
 * opens its destination once and is then reported consumed.
 */
@Composable
fun RadioPlayerScreen(viewModel: MainViewModel, deepLinkUrl: String?, onDeepLinkConsumed: () -> Unit) {
    val context = LocalContext.current
    val analytics = remember { AnalyticsTracker.getInstance(context) }
    val langCode = LanguageManager.currentLanguage.collectAsState()
    val isDarkModeState = viewModel.isDarkTheme.collectAsState()
    val isSystemThemeEnabledState = viewModel.isSystemThemeEnabled.collectAsState()
    // The same choice as the theme MainActivity applies.
    val isDarkTheme = if (isSystemThemeEnabledState.value) isSystemInDarkTheme() else isDarkModeState.value
    val homeState by viewModel.homeState.collectAsState()
    val isPlaying by viewModel.isPlaying.collectAsState()

    val containerWidthPx = remember { mutableStateOf(0) }
    val showLeftNav = remember { mutableStateOf(false) }
    var currentScreen by remember { mutableStateOf<Screen>(Screen.Home) }
    // The recognition screen opens over the player from its playlist control and closes with back.
    var showRecognition by remember { mutableStateOf(false) }

    LaunchedEffect(deepLinkUrl) {
        val link = deepLinkUrl ?: return@LaunchedEffect
        screenForDeepLink(link)?.let { currentScreen = it }
        onDeepLinkConsumed()
    }
    LaunchedEffect(currentScreen) { analytics.onScreenChanged(analyticsPath(currentScreen)) }
    LaunchedEffect(isPlaying) { analytics.onAudioPlaybackChanged(isPlaying, homeState.streamUrl) }

    val background = if (isDarkTheme) AppGradients.darkBackground
        else Brush.verticalGradient(listOf(Color(0xFFFFFFFF), Color(0xFFF5F7FA), Color(0xFFFFFFFF)))
    val open: (Screen) -> Unit = { screen ->
        currentScreen = screen
        showRecognition = false
        setRadioPlayerShowLeftNav(showLeftNav, false)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
            .onSizeChanged { containerWidthPx.value = it.width }
            .pointerInput(Unit) { detectNavTaps(containerWidthPx, showLeftNav) }
    ) {
        if (showRecognition) ShazamScreen(onBack = { showRecognition = false }, isDarkTheme = isDarkTheme)
        else when (val screen = currentScreen) {
            Screen.Home -> HomeContent(viewModel, isDarkTheme, langCode.value, onProgramClick = { open(Screen.ScheduleDetails(it)) })
            Screen.Streams -> StreamsScreen(viewModel, isDarkTheme = isDarkTheme)
            Screen.Hosts -> HostsScreen(viewModel = viewModel, onHostClick = { open(Screen.HostDetails(it)) }, isDarkTheme = isDarkTheme)
            Screen.Settings -> SettingsScreen(mainViewModel = viewModel)
            Screen.About -> AboutScreen(isDarkTheme = isDarkTheme)
            is Screen.ScheduleDetails -> ScheduleScreenDetails(entry = screen.entry, isDarkTheme = isDarkTheme, onHostClick = { open(Screen.HostDetails(it)) })
            Screen.Schedule -> ScheduleScreen(viewModel, onEntryClick = { open(Screen.ScheduleDetails(it)) }, isDarkTheme = isDarkTheme)
            is Screen.HostDetails -> HostDetailsScreen(screen.hostSlug, isDarkTheme = isDarkTheme)
        }
        if (currentScreen == Screen.Home && !showRecognition) {
            Icon(
                Icons.AutoMirrored.Filled.QueueMusic,
                contentDescription = UzbekStrings.getByLangCode("playlist", langCode.value),
                tint = if (isDarkTheme) Color.White else Color(0xFF0052CC),
                modifier = Modifier.align(Alignment.TopEnd).padding(16.dp).size(48.dp).clip(CircleShape).clickable { showRecognition = true }.padding(10.dp)
            )
        }
        if (radioPlayerShowLeftNav(showLeftNav)) {
            LeftNav(currentScreen, isDarkTheme, UzbekStrings.isLatinLangCode(langCode.value), open)
        }
    }
}

@Composable
private fun HomeContent(viewModel: MainViewModel, isDarkTheme: Boolean, langCode: String, onProgramClick: (ScheduleEntry) -> Unit) {
    val homeState by viewModel.homeState.collectAsState()
    val isPlaying by viewModel.isPlaying.collectAsState()
    val isStarting by viewModel.isStarting.collectAsState()
    val audioError by viewModel.audioError.collectAsState()
    val nowPlaying by NowPlayingRegistry.nowPlaying.collectAsState()
    val layout = rememberPhonePageLayout()
    // A paused stream resumes; a stopped one (or one that never played) starts again from its URL.
    var isPaused by remember { mutableStateOf(false) }

    val ink = if (isDarkTheme) Color.White else Color(0xFF0052CC)
    val secondary = if (isDarkTheme) Color(0xFF9CA3AF) else Color(0xFF0052CC).copy(alpha = 0.75f)
    val accent = Color(0xFFE63946)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = layout.horizontalPadding, end = layout.horizontalPadding, top = layout.heroTopGap, bottom = layout.bottomPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(layout.sectionGap)
    ) {
        Text(homeState.title, color = ink, fontSize = 32.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Text(homeState.tagline, color = secondary, fontSize = 16.sp, textAlign = TextAlign.Center)
        homeState.streamLabel?.let { Text(it, color = accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }

        homeState.currentProgram?.let { ProgramRow(it, ink, 18.sp, onProgramClick) }
        homeState.nextProgram?.let { ProgramRow(it, secondary, 14.sp, onProgramClick) }

        Spacer(modifier = Modifier.height(layout.largeGap))
        // The now-playing title and artist come from the recognition of the stream on air.
        if (isPlaying) {
            Text(nowPlaying.title, color = ink, fontSize = 20.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
            if (nowPlaying.artist.isNotBlank()) {
                Text(nowPlaying.artist, color = secondary, fontSize = 16.sp, textAlign = TextAlign.Center)
            }
        }

        Row(horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(72.dp)
                    .clip(CircleShape)
                    .background(accent)
                    .clickable(enabled = !isStarting) {
                        when {
                            isPlaying -> { viewModel.pauseAudio(); isPaused = true }
                            isPaused -> { viewModel.resumeAudio(); isPaused = false }
                            else -> homeState.streamUrl?.let { viewModel.playAudio(it) }
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                if (isStarting) {
                    CircularProgressIndicator(color = Color.White, modifier = Modifier.size(36.dp))
                } else {
                    Icon(
                        imageVector = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                        contentDescription = if (isPlaying) "Pause" else "Play",
                        tint = Color.White,
                        modifier = Modifier.size(40.dp)
                    )
                }
            }
            if (isPlaying || isPaused || isStarting) {
                Box(
                    modifier = Modifier
                        .size(52.dp)
                        .clip(CircleShape)
                        .background(ink.copy(alpha = 0.15f))
                        .clickable { viewModel.stopAudio(); isPaused = false },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Filled.Stop, contentDescription = UzbekStrings.getByLangCode("stop", langCode), tint = ink, modifier = Modifier.size(28.dp))
                }
            }
        }
        audioError?.let { Text(it, color = Color.Red, fontSize = 14.sp, textAlign = TextAlign.Center) }
    }
}

/** A programme of today's schedule: its time and name; a tap opens its details. */
@Composable
private fun ProgramRow(entry: ScheduleEntry, color: Color, fontSize: androidx.compose.ui.unit.TextUnit, onClick: (ScheduleEntry) -> Unit) {
    val time = listOfNotNull(entry.start, entry.end).joinToString(" - ")
    Text(
        text = listOf(time, entry.program ?: entry.programSlug.orEmpty()).filter { it.isNotBlank() }.joinToString("  "),
        color = color,
        fontSize = fontSize,
        textAlign = TextAlign.Center,
        modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable { onClick(entry) }.padding(horizontal = 8.dp, vertical = 4.dp)
    )
}

@Composable
private fun LeftNav(currentScreen: Screen, isDarkTheme: Boolean, isLatin: Boolean, onOpen: (Screen) -> Unit) {
    val panel = if (isDarkTheme) Color(0xFF0F172A) else Color.White
    val ink = if (isDarkTheme) Color.White else Color(0xFF0052CC)
    val items = listOf(
        "streams" to Screen.Streams,
        "program" to Screen.Schedule,
        "hosts" to Screen.Hosts,
        "settings" to Screen.Settings,
        "about" to Screen.About,
    )
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .fillMaxWidth(0.7f)
            .background(panel)
            .padding(horizontal = 20.dp, vertical = 40.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(UzbekStrings.get("menu_title", isLatin), color = ink, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(12.dp))
        if (currentScreen != Screen.Home) NavItem(UzbekStrings.get("back", isLatin), ink) { onOpen(Screen.Home) }
        for ((key, screen) in items) NavItem(UzbekStrings.get(key, isLatin), ink) { onOpen(screen) }
    }
}

@Composable
private fun NavItem(label: String, color: Color, onClick: () -> Unit) {
    Text(
        text = label,
        color = color,
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).clickable(onClick = onClick).padding(vertical = 10.dp)
    )
}

/** The destination a link names by its host or path ("…/streams", "…/hosts/{slug}", …), or null. */
private fun screenForDeepLink(link: String): Screen? {
    val uri = Uri.parse(link)
    val parts = listOfNotNull(uri.host) + uri.pathSegments
    val at = parts.indexOfLast { it.lowercase() in setOf("streams", "schedule", "hosts", "settings", "about") }
    if (at < 0) return null
    return when (parts[at].lowercase()) {
        "streams" -> Screen.Streams
        "schedule" -> Screen.Schedule
        "hosts" -> parts.getOrNull(at + 1)?.let { Screen.HostDetails(it) } ?: Screen.Hosts
        "settings" -> Screen.Settings
        else -> Screen.About
    }
}

private fun analyticsPath(screen: Screen): String = when (screen) {
    Screen.Home -> "/home"
    Screen.Streams -> "/streams"
    Screen.Schedule -> "/schedule"
    Screen.Hosts -> "/hosts"
    is Screen.HostDetails -> "/hosts/${screen.hostSlug}"
    is Screen.ScheduleDetails -> "/schedule/details"
    Screen.Settings -> "/settings"
    Screen.About -> "/about"
}

private fun radioPlayerShowLeftNav(showLeftNav: MutableState<Boolean>): Boolean = showLeftNav.value

private fun setRadioPlayerShowLeftNav(showLeftNav: MutableState<Boolean>, value: Boolean) {
    showLeftNav.value = value
}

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
