/*
 * Draws the radio app's home and player screen and every destination its side menu reaches.
 * RadioPlayerScreen keeps the current Screen, the menu flag and the recognition overlay in
 * remembered state, and draws from them; the home is the phone layout below 600dp of width and the
 * tablet layout from 600dp up. One PlayerExtras per screen is shared by both home layouts, the
 * extras row, the sleep-timer dialog and the video modal. loadRadioLogos, the dialog's controls
 * and openVideo write that state, and the composables read it to draw logos, the countdown and the
 * modal. Screen changes, audio playback and the video modal are reported to the analytics tracker
 * as they happen.
 */
package com.brabetro.dono25

import android.app.Activity
import android.app.Fragment
import android.app.FragmentManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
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
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.brabetro.dono25.analytics.AnalyticsTracker
import com.brabetro.dono25.data.local.CachedSocialLink
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.local.SocialIconsCache
import com.brabetro.dono25.data.remote.ScheduleEntry
import com.brabetro.dono25.data.remote.SocialLink
import com.brabetro.dono25.data.repository.RadioAppsRepository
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
import com.brabetro.dono25.ui.tablet.TabletViewportSpec
import com.brabetro.dono25.ui.theme.AppGradients
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The home/player screen and the destinations its left navigation reaches. A deep link handed in
 * opens its destination once and is then reported consumed.
 */
@Composable
fun RadioPlayerScreen(viewModel: MainViewModel, deepLinkUrl: String?, onDeepLinkConsumed: () -> Unit) {
    val context = LocalContext.current
    // Remembered so the tracker is looked up once while the screen stays composed, not on every
    // recomposition.
    val analytics = remember { AnalyticsTracker.getInstance(context) }
    // Kept as a State and not unwrapped with `by`, because loadRadioLogos and the extras row read
    // `.value` only when they actually fetch, so they get the language current at that moment.
    val langCode = LanguageManager.currentLanguage.collectAsState()
    val isDarkModeState = viewModel.isDarkTheme.collectAsState()
    val isSystemThemeEnabledState = viewModel.isSystemThemeEnabled.collectAsState()
    // The same choice as the theme MainActivity applies.
    val isDarkTheme = if (isSystemThemeEnabledState.value) isSystemInDarkTheme() else isDarkModeState.value
    val homeState by viewModel.homeState.collectAsState()
    val isPlaying by viewModel.isPlaying.collectAsState()

    // The container's width in pixels. It stays 0 until the first layout, and detectNavTaps
    // ignores every tap while it is 0.
    val containerWidthPx = remember { mutableStateOf(0) }
    // Held as a MutableState object because the tap detector is installed once with
    // pointerInput(Unit) and never restarts. Reading `.value` at tap time is what lets it see the
    // current flag.
    val showLeftNav = remember { mutableStateOf(false) }
    // Starts at Home. Only a deep link or the open lambda changes it, and a change restarts the
    // analytics effect that is keyed on it.
    var currentScreen by remember { mutableStateOf<Screen>(Screen.Home) }
    // The recognition screen opens over the player from its playlist control and closes with back.
    var showRecognition by remember { mutableStateOf(false) }

    // Keyed on the link, so each new link is handled once. A null link returns early and is not
    // reported consumed. A link naming no known destination leaves the screen unchanged but is
    // still consumed. For example, "…/hosts/abc" opens HostDetails("abc").
    LaunchedEffect(deepLinkUrl) {
        val link = deepLinkUrl ?: return@LaunchedEffect
        screenForDeepLink(link)?.let { currentScreen = it }
        onDeepLinkConsumed()
    }
    // Runs on the first composition with Home and again after each change. Every ScheduleDetails
    // entry reports the same path, while host details include the slug.
    LaunchedEffect(currentScreen) { analytics.onScreenChanged(analyticsPath(currentScreen)) }
    // Also runs once at start with isPlaying false. The stream URL is the one homeState holds when
    // the effect runs, not a value captured when playback began.
    LaunchedEffect(isPlaying) { analytics.onAudioPlaybackChanged(isPlaying, homeState.streamUrl) }

    // Player extras: the logos, loaded at start and on each language change; the sleep timer,
    // which stops the player when its time runs out; the video player (see below).
    val extras = remember { PlayerExtras() }
    // Restarts on every language change; Compose cancels a load still running for the previous
    // language before starting the new one.
    LaunchedEffect(langCode.value) { loadRadioLogos(context, extras.currentTheme, extras.logoLightUrl, extras.logoDarkUrl, langCode) }
    // The countdown lives here, not in the dialog, so it keeps running after the dialog closes.
    // Setting the running flag to false restarts this effect, which cancels the loop and returns
    // at once. With 5 minutes chosen it ticks 300 times, about once a second, then stops audio and
    // marks the timer finished. It then resets the remaining time to the full 300 seconds, so the
    // dialog shows 05:00 again.
    LaunchedEffect(extras.sleepTimerRunning.value) {
        if (!extras.sleepTimerRunning.value) return@LaunchedEffect
        while (extras.sleepRemainingSeconds.value > 0) {
            delay(1_000)
            extras.sleepRemainingSeconds.value -= 1
        }
        viewModel.stopAudio()
        extras.sleepTimerRunning.value = false
        extras.sleepTimerFinished.value = true
        extras.sleepRemainingSeconds.value = extras.sleepMinutes.value * 60
    }
    // The same 600dp width threshold decides the home layout further down.
    val isTablet = LocalConfiguration.current.screenWidthDp >= 600

    // Dark mode uses the shared app gradient. Light mode uses a fixed white, pale grey and white
    // vertical gradient.
    val background = if (isDarkTheme) AppGradients.darkBackground
        else Brush.verticalGradient(listOf(Color(0xFFFFFFFF), Color(0xFFF5F7FA), Color(0xFFFFFFFF)))
    // Every navigation goes through this lambda. It also closes the recognition overlay and the
    // side menu, so the chosen destination is never left hidden under either one.
    val open: (Screen) -> Unit = { screen ->
        currentScreen = screen
        showRecognition = false
        setRadioPlayerShowLeftNav(showLeftNav, false)
    }

    // Children are stacked in order, so each later one draws over the earlier ones: content,
    // playlist icon, side menu, video modal, then the sleep-timer dialog.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
            .onSizeChanged { containerWidthPx.value = it.width }
            .pointerInput(Unit) { detectNavTaps(containerWidthPx, showLeftNav) }
    ) {
        // While recognition is open it replaces the whole content. Its back action only clears the
        // flag, so the screen returns to whatever currentScreen still holds.
        if (showRecognition) ShazamScreen(onBack = { showRecognition = false }, isDarkTheme = isDarkTheme)
        else when (val screen = currentScreen) {
            // The tablet layout replaces the phone layout only for Home; every other destination
            // has one layout for all widths.
            Screen.Home -> if (isTablet) {
                TabletHomeContent(viewModel, isDarkTheme, langCode.value, extras, onProgramClick = { open(Screen.ScheduleDetails(it)) })
            } else {
                HomeContent(viewModel, isDarkTheme, langCode.value, extras, onProgramClick = { open(Screen.ScheduleDetails(it)) })
            }
            // A stream card and the live control both go through openVideo, so they open the same
            // modal and send the same analytics.
            Screen.Streams -> StreamsScreen(viewModel, onVideoClick = extras::openVideo, isDarkTheme = isDarkTheme)
            Screen.Hosts -> HostsScreen(viewModel = viewModel, onHostClick = { open(Screen.HostDetails(it)) }, isDarkTheme = isDarkTheme)
            Screen.Settings -> SettingsScreen(mainViewModel = viewModel)
            Screen.About -> AboutScreen(isDarkTheme = isDarkTheme)
            is Screen.ScheduleDetails -> ScheduleScreenDetails(entry = screen.entry, isDarkTheme = isDarkTheme, onHostClick = { open(Screen.HostDetails(it)) })
            Screen.Schedule -> ScheduleScreen(viewModel, onEntryClick = { open(Screen.ScheduleDetails(it)) }, isDarkTheme = isDarkTheme)
            is Screen.HostDetails -> HostDetailsScreen(screen.hostSlug, isDarkTheme = isDarkTheme)
        }
        // The playlist icon is shown only on Home and only while recognition is closed. Tapping it
        // opens recognition.
        if (currentScreen == Screen.Home && !showRecognition) {
            Icon(
                Icons.AutoMirrored.Filled.QueueMusic,
                contentDescription = UzbekStrings.getByLangCode("playlist", langCode.value),
                tint = if (isDarkTheme) Color.White else Color(0xFF0052CC),
                modifier = Modifier.align(Alignment.TopEnd).padding(16.dp).size(48.dp).clip(CircleShape).clickable { showRecognition = true }.padding(10.dp)
            )
        }
        // Drawn after the content so the menu panel covers the left 70% of it.
        if (radioPlayerShowLeftNav(showLeftNav)) {
            // Menu labels use the Latin or the other script form according to the language code.
            LeftNav(currentScreen, isDarkTheme, UzbekStrings.isLatinLangCode(langCode.value), open)
        }
        // The video modal, opened by the live control or a stream card.
        val videoUrl = extras.liveVideoUrl.value
        // Both the flag and a URL are needed. openVideo sets the URL first and then the flag, and
        // closing the modal clears only the flag.
        if (extras.showVideoPlayer.value && videoUrl != null) {
            VideoPlayer(videoUrl, langCode.value) { extras.showVideoPlayer.value = false }
            // Keyed on the URL. Entering the composition reports the modal shown and video
            // playback started. Closing the modal, or switching to another URL, runs onDispose,
            // which reports playback stopped and then the modal dismissed; with a new URL the
            // shown and started pair follows for it.
            DisposableEffect(videoUrl) {
                analytics.onModalShown("${analyticsPath(currentScreen)}/video")
                analytics.onVideoPlaybackChanged(true, videoUrl)
                onDispose {
                    analytics.onVideoPlaybackChanged(false, videoUrl)
                    analytics.onModalDismissed()
                }
            }
        }
        // Closing the dialog only hides it. A running countdown carries on in the effect above.
        if (extras.showSleepTimer.value) SleepTimerDialog(extras, isDarkTheme, langCode.value)
    }
}

/**
 * The phone home: one centred column of the logo, titles, current and next programme, the song on
 * air, the controls, the extras row, any audio error, the timer message and the social links. Its
 * paddings and gaps come from rememberPhonePageLayout.
 */
@Composable
private fun HomeContent(viewModel: MainViewModel, isDarkTheme: Boolean, langCode: String, extras: PlayerExtras, onProgramClick: (ScheduleEntry) -> Unit) {
    val homeState by viewModel.homeState.collectAsState()
    val isPlaying by viewModel.isPlaying.collectAsState()
    val audioError by viewModel.audioError.collectAsState()
    val nowPlaying by NowPlayingRegistry.nowPlaying.collectAsState()
    val layout = rememberPhonePageLayout()

    // Text colours follow the theme. The accent red is the same in both themes.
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
        StationLogo(extras.logoUrl(isDarkTheme), 96.dp)
        Text(homeState.title, color = ink, fontSize = 32.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Text(homeState.tagline, color = secondary, fontSize = 16.sp, textAlign = TextAlign.Center)
        // The stream label line appears only when homeState has one.
        homeState.streamLabel?.let { Text(it, color = accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }

        // The current programme is drawn larger than the next one, and both open the programme
        // details when tapped.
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

        // The full-size controls: a 72dp main button and a 52dp stop button.
        PlayerControls(viewModel, ink, accent, langCode, compact = false)
        PlayerExtrasRow(extras, isDarkTheme, ink, homeState.title, homeState.tagline)
        audioError?.let { Text(it, color = Color.Red, fontSize = 14.sp, textAlign = TextAlign.Center) }
        // This stays true after the timer runs out, so the message keeps showing until Start is
        // pressed again.
        if (extras.sleepTimerFinished.value) {
            Text(UzbekStrings.getByLangCode("timer_finished", langCode), color = accent, fontSize = 14.sp, textAlign = TextAlign.Center)
        }
        SocialLinksRow(homeState.socialLinks, ink, secondary, langCode)
    }
}

/**
 * Play, pause and resume, and stop while the stream plays, pauses or starts. A paused stream
 * resumes; a stopped one (or one that never played) starts again from its URL.
 */
@Composable
private fun PlayerControls(viewModel: MainViewModel, ink: Color, accent: Color, langCode: String, compact: Boolean) {
    val homeState by viewModel.homeState.collectAsState()
    val isPlaying by viewModel.isPlaying.collectAsState()
    val isStarting by viewModel.isStarting.collectAsState()
    // A local flag, not view-model state. It is reset when this composable leaves the composition,
    // for example on leaving Home, and it is separate for the phone and tablet layouts. After
    // either reset, the main button starts the stream from its URL instead of resuming.
    var isPaused by remember { mutableStateOf(false) }
    // Compact sizes are 56dp and 44dp, full sizes 72dp and 52dp; icons are 55% of their button,
    // for example 39.6dp in a 72dp button.
    val main = if (compact) 56.dp else 72.dp
    val side = if (compact) 44.dp else 52.dp
    Row(horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(main)
                .clip(CircleShape)
                .background(accent)
                .clickable(enabled = !isStarting) {
                    // The order matters: playing is checked first, then paused. For example, after
                    // a pause isPlaying is false and isPaused is true, so the tap resumes. With
                    // neither, it plays from the stream URL, and a null URL makes the tap do
                    // nothing.
                    when {
                        isPlaying -> { viewModel.pauseAudio(); isPaused = true }
                        isPaused -> { viewModel.resumeAudio(); isPaused = false }
                        else -> homeState.streamUrl?.let { viewModel.playAudio(it) }
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            // While starting, a spinner half the button's size replaces the icon, for example 36dp
            // in a 72dp button.
            if (isStarting) {
                CircularProgressIndicator(color = Color.White, modifier = Modifier.size(main / 2))
            } else {
                Icon(
                    imageVector = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = if (isPlaying) "Pause" else "Play",
                    tint = Color.White,
                    modifier = Modifier.size(main * 0.55f)
                )
            }
        }
        // The stop button shows while the stream plays, is paused or is starting. Stopping also
        // clears isPaused, so the next tap on the main button starts from the URL.
        if (isPlaying || isPaused || isStarting) {
            Box(
                modifier = Modifier
                    .size(side)
                    .clip(CircleShape)
                    .background(ink.copy(alpha = 0.15f))
                    .clickable { viewModel.stopAudio(); isPaused = false },
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Filled.Stop, contentDescription = UzbekStrings.getByLangCode("stop", langCode), tint = ink, modifier = Modifier.size(side * 0.55f))
            }
        }
    }
}

/** A programme of today's schedule: its time and name; a tap opens its details. */
@Composable
private fun ProgramRow(entry: ScheduleEntry, color: Color, fontSize: androidx.compose.ui.unit.TextUnit, onClick: (ScheduleEntry) -> Unit) {
    // Joins whichever of start and end exist. For example, "10:00" and "11:00" give "10:00 -
    // 11:00", start alone gives "10:00", and neither gives "".
    val time = listOfNotNull(entry.start, entry.end).joinToString(" - ")
    Text(
        text = listOf(time, entry.program ?: entry.programSlug.orEmpty()).filter { it.isNotBlank() }.joinToString("  "),
        color = color,
        fontSize = fontSize,
        textAlign = TextAlign.Center,
        modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable { onClick(entry) }.padding(horizontal = 8.dp, vertical = 4.dp)
    )
}

/**
 * The side menu: a full-height panel 70% of the screen wide, holding a title, a back item except
 * on Home, and the five destinations in a fixed order.
 */
@Composable
private fun LeftNav(currentScreen: Screen, isDarkTheme: Boolean, isLatin: Boolean, onOpen: (Screen) -> Unit) {
    val panel = if (isDarkTheme) Color(0xFF0F172A) else Color.White
    val ink = if (isDarkTheme) Color.White else Color(0xFF0052CC)
    // Each pair holds a string key for UzbekStrings and the destination that item opens.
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
        // "Back" leads to Home, which is the only way back to the home screen from this menu.
        if (currentScreen != Screen.Home) NavItem(UzbekStrings.get("back", isLatin), ink) { onOpen(Screen.Home) }
        for ((key, screen) in items) NavItem(UzbekStrings.get(key, isLatin), ink) { onOpen(screen) }
    }
}

@Composable
private fun NavItem(label: String, color: Color, onClick: () -> Unit) {
    // Each item fills the panel's width, so the whole row is clickable and not just the label.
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
    // The host is treated as the first part, so a link that names its destination as the host
    // works the same as one that puts it in the path.
    val uri = Uri.parse(link)
    val parts = listOfNotNull(uri.host) + uri.pathSegments
    // Matching ignores case, and the last matching part wins. For example, "…/schedule/hosts/abc"
    // matches "hosts", and the part after it, "abc", becomes the host slug exactly as written.
    val at = parts.indexOfLast { it.lowercase() in setOf("streams", "schedule", "hosts", "settings", "about") }
    if (at < 0) return null
    // Only "about" is left for the else branch. Home and the details screens cannot be reached by
    // a link, except host details through a slug after "hosts".
    return when (parts[at].lowercase()) {
        "streams" -> Screen.Streams
        "schedule" -> Screen.Schedule
        "hosts" -> parts.getOrNull(at + 1)?.let { Screen.HostDetails(it) } ?: Screen.Hosts
        "settings" -> Screen.Settings
        else -> Screen.About
    }
}

/**
 * A `when` expression with no else branch, so adding a Screen case will not compile until it gets
 * a path here.
 */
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

/**
 * The side menu's flag is read and written only through these two helpers.
 */
private fun radioPlayerShowLeftNav(showLeftNav: MutableState<Boolean>): Boolean = showLeftNav.value

private fun setRadioPlayerShowLeftNav(showLeftNav: MutableState<Boolean>, value: Boolean) {
    showLeftNav.value = value
}

/**
 * Toggles the menu on a tap whose x lies within the leftmost 20% of the container. For example, at
 * 1080px wide, taps at x ≤ 216 toggle it and others are ignored. No tap is acted on before the
 * width is known.
 */
private suspend fun PointerInputScope.detectNavTaps(
    containerWidthPx: MutableState<Int>,
    showLeftNav: MutableState<Boolean>
) {
    detectTapGestures(
        onTap = { offset ->
            val width = containerWidthPx.value.toFloat()
            if (width > 0f && offset.x <= width * 0.2f) {
                setRadioPlayerShowLeftNav(showLeftNav, !radioPlayerShowLeftNav(showLeftNav))
            }
        }
    )
}

// ---- The player's extras: logos, share, sleep timer, live video, socials, tablet layout ----

private const val SLEEP_TIMER_MIN_MINUTES = 5
/**
 * The sleep timer runs from 5 to 120 minutes, and the dial maps that 115-minute span onto one full
 * turn.
 */
private const val SLEEP_TIMER_MAX_MINUTES = 120

/** The state of the player's extras: the station's logos, the video player and the sleep timer. */
private class PlayerExtras {
    /**
     * Written by loadRadioLogos from the local store, and "dark" when the store has no theme.
     */
    val currentTheme = mutableStateOf("dark")
    val logoLightUrl = mutableStateOf<String?>(null)
    val logoDarkUrl = mutableStateOf<String?>(null)
    val liveVideoUrl = mutableStateOf<String?>(null)
    val showVideoPlayer = mutableStateOf(false)
    val showSleepTimer = mutableStateOf(false)
    /**
     * Both start at the minimum, so the dialog reads 05:00 before any drag.
     */
    val sleepMinutes = mutableStateOf(SLEEP_TIMER_MIN_MINUTES)
    val sleepRemainingSeconds = mutableStateOf(SLEEP_TIMER_MIN_MINUTES * 60)
    val sleepTimerRunning = mutableStateOf(false)
    val sleepTimerFinished = mutableStateOf(false)

    /**
     * Picks the dark or light logo URL by theme. A null result makes StationLogo show the
     * placeholder.
     */
    fun logoUrl(isDarkTheme: Boolean): String? = if (isDarkTheme) radioLogoDarkUrl(logoDarkUrl) else radioLogoLightUrl(logoLightUrl)

    /**
     * Sets the URL before the flag, so the modal's check in RadioPlayerScreen sees both in the
     * same frame.
     */
    fun openVideo(url: String) {
        liveVideoUrl.value = url
        showVideoPlayer.value = true
    }
}

/** The station's logo for the theme, or the poster placeholder until one is known. */
@Composable
private fun StationLogo(url: String?, size: Dp) {
    // The same rounded size for the placeholder and the loaded logo. Fit keeps the whole logo
    // visible inside the square.
    val modifier = Modifier.size(size).clip(RoundedCornerShape(16.dp))
    if (url == null) Image(painterResource(R.drawable.ic_poster_placeholder), contentDescription = null, modifier = modifier)
    else AsyncImage(model = url, contentDescription = null, modifier = modifier, contentScale = ContentScale.Fit)
}

/** The live control, share (with the player's title and subtitle) and the sleep timer's control. */
@Composable
private fun PlayerExtrasRow(extras: PlayerExtras, isDarkTheme: Boolean, ink: Color, playerTitle: String, playerSubtitle: String) {
    val context = LocalContext.current
    // A scope bound to this composable, so a share or live load still running is cancelled when
    // the row leaves the composition.
    val scope = rememberCoroutineScope()
    val langCode = LanguageManager.currentLanguage.collectAsState()
    Row(horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.CenterVertically) {
        Image(
            painter = painterResource(if (isDarkTheme) R.drawable.live_icon_dark else R.drawable.live_icon),
            contentDescription = "Live",
            modifier = Modifier.size(44.dp).clip(CircleShape).clickable {
                // Receives the URL and flag states of extras, the same ones RadioPlayerScreen
                // checks before drawing the video modal.
                scope.launch { loadLiveModal(context, extras.liveVideoUrl, extras.showVideoPlayer, langCode) }
            }
        )
        Icon(
            Icons.Filled.Share,
            contentDescription = "Share",
            tint = ink,
            modifier = Modifier.size(44.dp).clip(CircleShape).clickable {
                // Launched in a coroutine because the share first tries a network lookup for the
                // store link.
                scope.launch { shareRadioStation(context, langCode, playerTitle, playerSubtitle) }
            }.padding(8.dp)
        )
        Text(
            UzbekStrings.getByLangCode("sleep_timer_title", langCode.value),
            color = ink,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(ink.copy(alpha = 0.1f))
                .clickable { extras.showSleepTimer.value = true }.padding(horizontal = 14.dp, vertical = 8.dp)
        )
    }
}

/**
 * The sleep timer: dragging round the dial picks the minutes (SleepTimerDragHandler, from the top
 * clockwise), Start counts them down and Stop cancels; RadioPlayerScreen stops the player at zero.
 */
@Composable
private fun SleepTimerDialog(extras: PlayerExtras, isDarkTheme: Boolean, langCode: String) {
    val panel = if (isDarkTheme) Color(0xFF0F172A) else Color.White
    val ink = if (isDarkTheme) Color.White else Color(0xFF0052CC)
    val accent = Color(0xFFE63946)
    // Filled by onSizeChanged and read by the drag handler, which needs the dial's size to relate
    // a touch to its centre.
    val dialSize = remember { mutableStateOf(IntSize.Zero) }
    // Created once. It gets the minimum, the 115-minute span and the maximum, and writes the
    // chosen minutes and seconds straight into extras. The handler itself is passed as the dial's
    // pointer-input block.
    val dragHandler = remember {
        SleepTimerDragHandler(
            SLEEP_TIMER_MIN_MINUTES, (SLEEP_TIMER_MAX_MINUTES - SLEEP_TIMER_MIN_MINUTES).toFloat(), SLEEP_TIMER_MAX_MINUTES,
            onSelectedMinutesChange = { extras.sleepMinutes.value = it },
            onRemainingSecondsChange = { extras.sleepRemainingSeconds.value = it },
            sizePx = dialSize
        )
    }
    // Read at the dialog's top level, so the dialog recomposes on every countdown tick and on
    // start or stop.
    val running = extras.sleepTimerRunning.value
    val seconds = extras.sleepRemainingSeconds.value
    // Dismissing only hides the dialog; a running timer carries on.
    Dialog(onDismissRequest = { extras.showSleepTimer.value = false }) {
        Column(
            modifier = Modifier.clip(RoundedCornerShape(20.dp)).background(panel).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(UzbekStrings.getByLangCode("sleep_timer_title", langCode), color = ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Box(
                modifier = Modifier
                    .size(200.dp)
                    .onSizeChanged { dialSize.value = it }
                    .pointerInput(Unit, dragHandler)
                    .drawBehind {
                        // The arc is inset by half the stroke and shrunk by a full stroke, so the
                        // 10dp line stays inside the box and is not cut at its edges.
                        val stroke = Stroke(width = 10.dp.toPx())
                        val inset = stroke.width / 2
                        val arcSize = Size(size.width - stroke.width, size.height - stroke.width)
                        // Maps minutes onto degrees from the minimum. For example, 5 minutes gives
                        // 0°, 60 gives 360 × 55 / 115 ≈ 172.2°, and 120 gives a full 360°.
                        val sweep = 360f * (extras.sleepMinutes.value - SLEEP_TIMER_MIN_MINUTES) / (SLEEP_TIMER_MAX_MINUTES - SLEEP_TIMER_MIN_MINUTES)
                        drawArc(ink.copy(alpha = 0.15f), 0f, 360f, false, Offset(inset, inset), arcSize, style = stroke)
                        // The track is a full faint circle. The progress arc starts at -90°, the
                        // top, and runs clockwise.
                        drawArc(accent, -90f, sweep, false, Offset(inset, inset), arcSize, style = stroke)
                    },
                contentAlignment = Alignment.Center
            ) {
                // Minutes and seconds with two digits each. For example, 300 seconds reads "05:00"
                // and 7200 reads "120:00".
                Text("%02d:%02d".format(seconds / 60, seconds % 60), color = ink, fontSize = 36.sp, fontWeight = FontWeight.Bold)
            }
            Text(UzbekStrings.getByLangCode("rotate_to_increase", langCode), color = ink.copy(alpha = 0.7f), fontSize = 13.sp, textAlign = TextAlign.Center)
            Text(
                UzbekStrings.getByLangCode(if (running) "stop" else "start", langCode),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clip(RoundedCornerShape(24.dp)).background(accent).clickable {
                    // Stop clears the running flag, which cancels the countdown effect, and
                    // refills the remaining time from the chosen minutes. Start clears the
                    // finished message and sets the flag, and the effect counts down from whatever
                    // remaining time the dial last set.
                    if (running) {
                        extras.sleepTimerRunning.value = false
                        extras.sleepRemainingSeconds.value = extras.sleepMinutes.value * 60
                    } else {
                        extras.sleepTimerFinished.value = false
                        extras.sleepTimerRunning.value = true
                    }
                }.padding(horizontal = 32.dp, vertical = 12.dp)
            )
        }
    }
}

/**
 * The video modal: a YouTube link plays in YouTubePlayerDialogFragment, shown with the activity's
 * fragment manager, any other link in the web player; [onDismiss] runs when either closes.
 */
@Composable
private fun VideoPlayer(url: String, langCode: String, onDismiss: () -> Unit) {
    val activity = LocalContext.current as Activity
    // The fragment path is taken only when the URL contains "youtu", ignoring case, and an id can
    // be extracted from it. Every other URL goes to the web player dialog below.
    if (url.contains("youtu", ignoreCase = true) && YouTubePlayerDialogFragment.extractYouTubeId(url) != null) {
        // The callback is registered before the fragment is shown, so its destruction is always
        // seen. The resulting onDismiss clears the caller's flag, which removes this composable
        // and unregisters the callback in onDispose. Passing false means only fragments held
        // directly by this manager are watched.
        DisposableEffect(url) {
            val fragments = activity.fragmentManager
            val closed = object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                    if (f is YouTubePlayerDialogFragment) onDismiss()
                }
            }
            fragments.registerFragmentLifecycleCallbacks(closed, false)
            YouTubePlayerDialogFragment.newInstance(url).show(fragments, "youtube_player")
            onDispose { fragments.unregisterFragmentLifecycleCallbacks(closed) }
        }
        // Returns with nothing drawn, because the fragment draws the player itself.
        return
    }
    // Back, an outside tap and the close icon all end in the same onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Color.Black)) {
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(UzbekStrings.getByLangCode("video_player_title", langCode), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                Icon(
                    Icons.Filled.Close,
                    contentDescription = UzbekStrings.getByLangCode("close_cd", langCode),
                    tint = Color.White,
                    modifier = Modifier.size(32.dp).clip(CircleShape).clickable(onClick = onDismiss)
                )
            }
            // The factory builds the web player once while this view stays composed, at a 16:9
            // size across the dialog's width.
            AndroidView(factory = { context -> webPlayer(context, url) }, modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f))
        }
    }
}

/** The web player (layout view_player_texture): its web view loads [url] and hides the loading view once in. */
private fun webPlayer(context: Context, url: String): View =
    LayoutInflater.from(context).inflate(R.layout.view_player_texture, null).apply {
        // The loading view is handed to the chrome client; the web view's loading progress drives
        // when it hides.
        val loading = findViewById<View>(R.id.player_loading)
        findViewById<WebView>(R.id.player_webview).apply {
            // Scripts are enabled so the page's player can run.
            settings.javaScriptEnabled = true
            webChromeClient = LiveVideoWebChromeClient(loading)
            loadUrl(url)
        }
    }

/** "Follow us" and the station's social links, their icons cached on disk; a tap opens a link's url. */
@Composable
private fun SocialLinksRow(links: List<SocialLink>, ink: Color, secondary: Color, langCode: String) {
    val context = LocalContext.current
    // Remembered so one cache instance serves every recomposition.
    val iconsCache = remember { SocialIconsCache(context) }
    // Restarts when the links change. It first publishes whatever is cached, so icons show even
    // before or without a fresh list. Then, only when links is not empty, it stores the links and
    // publishes the cache again; an empty list leaves the cached set as it was.
    val cached by produceState(emptyMap<String, CachedSocialLink>(), links) {
        value = iconsCache.getCachedSocialLinks()
        if (links.isNotEmpty()) {
            iconsCache.cacheSocialLinks(links)
            value = iconsCache.getCachedSocialLinks()
        }
    }
    Text(UzbekStrings.getByLangCode("follow_us", langCode), color = ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    // The "follow us" heading stays, and the unavailable text replaces the icon row when the cache
    // holds nothing.
    if (cached.isEmpty()) {
        Text(UzbekStrings.getByLangCode("socials_unavailable", langCode), color = secondary, fontSize = 14.sp)
        return
    }
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        // Ordered by the numeric value of the map keys. Keys that are not numbers give null, which
        // sortedBy places first.
        for (link in cached.entries.sortedBy { it.key.toIntOrNull() }.map { it.value }) {
            val modifier = Modifier.size(40.dp).clip(CircleShape).clickable {
                // A failure to start the view activity, such as no app for the URL, is caught and
                // shown as a toast naming the link's label.
                runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link.url))) }.onFailure {
                    val message = UzbekStrings.getFormatted("cannot_open", mapOf("label" to link.label.orEmpty()), UzbekStrings.isLatinLangCode(langCode))
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
            }
            // A cached local file is preferred over the remote icon URL. With neither, the
            // placeholder is drawn with the same size and click.
            val icon = link.localIconPath?.let(::File) ?: link.iconUrl
            if (icon == null) Image(painterResource(R.drawable.ic_social_placeholder), link.label, modifier)
            else AsyncImage(model = icon, contentDescription = link.label, modifier = modifier, contentScale = ContentScale.Crop)
        }
    }
}

/**
 * The home on a tablet or car screen (600dp wide and over): a left panel with the logo as poster
 * and the titles, then the sections (the current and next programme, the song on air), the
 * frequency line and the controls, measured by the screen's TabletViewportSpec in tablet_* colours.
 */
@Composable
private fun TabletHomeContent(viewModel: MainViewModel, isDarkTheme: Boolean, langCode: String, extras: PlayerExtras, onProgramClick: (ScheduleEntry) -> Unit) {
    val homeState by viewModel.homeState.collectAsState()
    val isPlaying by viewModel.isPlaying.collectAsState()
    val audioError by viewModel.audioError.collectAsState()
    val nowPlaying by NowPlayingRegistry.nowPlaying.collectAsState()
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    // Remembered per screen size, with every measure proportional to the width and height in dp.
    // For example, at 1280×800 the screen is not wide (1280 < 1600): panel 460.8dp, poster 240dp,
    // title 44sp. At 1920×720 it is wide (1920 ≥ 1440): panel 537.6dp, poster 288dp.
    val spec = remember(configuration.screenWidthDp, configuration.screenHeightDp) {
        val w = configuration.screenWidthDp.toFloat()
        val h = configuration.screenHeightDp.toFloat()
        // Wide car screens (twice as wide as high and more) get a narrower panel and a larger poster.
        val wide = w >= 2 * h
        TabletViewportSpec(
            widthDp = w.dp, heightDp = h.dp, isVoyahWide = wide,
            leftPanelWidth = (w * if (wide) 0.28f else 0.36f).dp, leftPanelPadding = (h * 0.05f).dp, leftPanelGap = (h * 0.03f).dp,
            leftPosterSize = (h * if (wide) 0.4f else 0.3f).dp, leftTitleFont = (h * 0.055f).sp, leftSubtitleFont = (h * 0.032f).sp,
            sectionHeight = (h * 0.16f).dp, cardSize = (h * 0.12f).dp, labelColumnWidth = (w * 0.12f).dp,
            sectionPrimaryFont = (h * 0.036f).sp, sectionSecondaryFont = (h * 0.028f).sp, sectionContentPadding = (h * 0.02f).dp,
            frequencyFont = (h * 0.06f).sp, frequencyPulseSize = (h * 0.03f).dp, frequencySpacing = (h * 0.02f).dp,
            controlsCompact = h < 600, bottomSpacer = (h * 0.04f).dp,
        )
    }
    // Colours and dimensions are read from resources on each composition. dimen converts the pixel
    // value to dp with the current density.
    fun color(id: Int) = Color(context.getColor(id))
    fun dimen(id: Int) = with(density) { context.resources.getDimension(id).toDp() }
    // Dark mode uses the tablet_* colour resources, and light mode uses fixed colours. The accent
    // comes from the resource in both modes.
    val background = if (isDarkTheme) color(R.color.tablet_background) else Color(0xFFF5F7FA)
    val surface = if (isDarkTheme) color(R.color.tablet_surface) else Color.White
    val onSurface = if (isDarkTheme) color(R.color.tablet_on_surface) else Color(0xFF0052CC)
    val secondary = onSurface.copy(alpha = 0.7f)
    val accent = color(R.color.tablet_accent)

    @Composable
    fun Section(label: String, primary: String, secondaryText: String?, cover: String?, onClick: (() -> Unit)?) {
        Row(
            modifier = Modifier.fillMaxWidth().height(spec.sectionHeight).clip(RoundedCornerShape(14.dp)).background(surface)
                .clickable(enabled = onClick != null) { onClick?.invoke() }.padding(spec.sectionContentPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (cover != null) AsyncImage(model = cover, contentDescription = null, modifier = Modifier.size(spec.cardSize).clip(RoundedCornerShape(10.dp)), contentScale = ContentScale.Crop)
            else Image(painterResource(R.drawable.ic_poster_placeholder), null, Modifier.size(spec.cardSize).clip(RoundedCornerShape(10.dp)))
            Text(label, color = accent, fontSize = spec.sectionSecondaryFont, fontWeight = FontWeight.SemiBold, modifier = Modifier.width(spec.labelColumnWidth).padding(horizontal = 12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(primary, color = onSurface, fontSize = spec.sectionPrimaryFont, fontWeight = FontWeight.SemiBold, maxLines = 1)
                if (!secondaryText.isNullOrBlank()) Text(secondaryText, color = secondary, fontSize = spec.sectionSecondaryFont, maxLines = 1)
            }
        }
    }

    Row(
        modifier = Modifier.fillMaxSize().background(background).padding(dimen(R.dimen.tablet_outer_padding)),
        horizontalArrangement = Arrangement.spacedBy(dimen(R.dimen.tablet_column_gap))
    ) {
        Column(
            modifier = Modifier.width(spec.leftPanelWidth).fillMaxHeight().clip(RoundedCornerShape(20.dp)).background(surface).padding(spec.leftPanelPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(spec.leftPanelGap)
        ) {
            StationLogo(extras.logoUrl(isDarkTheme), spec.leftPosterSize)
            Text(homeState.title, color = onSurface, fontSize = spec.leftTitleFont, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Text(homeState.tagline, color = secondary, fontSize = spec.leftSubtitleFont, textAlign = TextAlign.Center)
            PlayerExtrasRow(extras, isDarkTheme, onSurface, homeState.title, homeState.tagline)
        }
        Column(modifier = Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(dimen(R.dimen.tablet_section_gap))) {
            // The current programme, then the next, for each that exists. The time range is the
            // label, the hosts joined by commas form the second line, and a tap opens the details.
            for (entry in listOfNotNull(homeState.currentProgram, homeState.nextProgram)) {
                val time = listOfNotNull(entry.start, entry.end).joinToString(" - ")
                Section(time, entry.program ?: entry.programSlug.orEmpty(), entry.hosts?.joinToString(", "), entry.cover?.url) { onProgramClick(entry) }
            }
            // Shown only while playing and not clickable. A blank artist hides the second line.
            if (isPlaying) Section(UzbekStrings.getByLangCode("track", langCode), nowPlaying.title, nowPlaying.artist, nowPlaying.artworkUrl, null)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(spec.frequencySpacing)) {
                // The dot is accent-coloured while playing and secondary otherwise. The line shows
                // the stream label, or the title when there is none.
                Box(modifier = Modifier.size(spec.frequencyPulseSize).clip(CircleShape).background(if (isPlaying) accent else secondary))
                Text(homeState.streamLabel ?: homeState.title, color = onSurface, fontSize = spec.frequencyFont, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.weight(1f))
                PlayerControls(viewModel, onSurface, accent, langCode, spec.controlsCompact)
            }
            audioError?.let { Text(it, color = Color.Red, fontSize = spec.sectionSecondaryFont) }
            if (extras.sleepTimerFinished.value) Text(UzbekStrings.getByLangCode("timer_finished", langCode), color = accent, fontSize = spec.sectionSecondaryFont)
            // The social row is capped at three times the quick-item width.
            Column(modifier = Modifier.widthIn(max = dimen(R.dimen.tablet_quick_item_width) * 3), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                SocialLinksRow(homeState.socialLinks, onSurface, secondary, langCode)
            }
            Spacer(modifier = Modifier.height(spec.bottomSpacer))
        }
    }
}

private fun setRadioCurrentTheme(currentTheme: MutableState<String>, theme: String?) {
    // A null theme from the store becomes "dark", the same as the starting value in PlayerExtras.
    currentTheme.value = theme ?: "dark"
}

private fun setRadioLogoLightUrl(logoLightUrl: MutableState<String?>, url: String?) {
    logoLightUrl.value = url
}

private fun setRadioLogoDarkUrl(logoDarkUrl: MutableState<String?>, url: String?) {
    logoDarkUrl.value = url
}

private fun radioLogoLightUrl(logoLightUrl: MutableState<String?>): String? = logoLightUrl.value

private fun radioLogoDarkUrl(logoDarkUrl: MutableState<String?>): String? = logoDarkUrl.value

private fun radioPlayerScreenLangCode(langCode: State<String>): String = langCode.value

/**
 * Fills the theme and both logo URLs, first from the local store and then from the remote source.
 * Each source tries app-lite first and bootstrap next. Remote logos overwrite cached ones once
 * fetched.
 */
private suspend fun loadRadioLogos(
    context: Context,
    currentTheme: MutableState<String>,
    logoLightUrl: MutableState<String?>,
    logoDarkUrl: MutableState<String?>,
    langCode: State<String>
) {
    try {
        val localDataStore = LocalDataStore(context)
        val repository = RadioAppsRepository()

        // Load local theme
        val theme = localDataStore.getTheme()
        // The theme is set before any logo lookup, so it still takes effect when the logo fetches
        // fail.
        setRadioCurrentTheme(currentTheme, theme)

        // First try to load from local cache
        val cachedAppLite = localDataStore.getAppLite()
        var logos = cachedAppLite?.app?.logos
        // Bootstrap is consulted only when app-lite holds no logos.
        if (logos == null) {
            val cachedBootstrap = localDataStore.getBootstrap()
            logos = cachedBootstrap?.app?.logos
        }

        if (logos != null) {
            // Both URLs are written together. A null URL in the found logos replaces a URL set
            // earlier with null, so that logo falls back to the placeholder.
            setRadioLogoLightUrl(logoLightUrl, logos.light?.url)
            setRadioLogoDarkUrl(logoDarkUrl, logos.dark?.url)
            Timber.d("RadioPlayerScreen: loaded cached logos - light=${radioLogoLightUrl(logoLightUrl)}, dark=${radioLogoDarkUrl(logoDarkUrl)}")
        }

        // Then try to fetch from remote
        try {
            // The language is read at fetch time, which is the one this run of the effect was
            // started for.
            val lang = radioPlayerScreenLangCode(langCode)
            val remote = repository.getAppLite(lang)
            var remoteLogos = remote?.app?.logos

            if (remoteLogos == null) {
                val bootstrap = repository.bootstrap(lang)
                remoteLogos = bootstrap?.app?.logos
            }

            if (remoteLogos != null) {
                setRadioLogoLightUrl(logoLightUrl, remoteLogos.light?.url)
                setRadioLogoDarkUrl(logoDarkUrl, remoteLogos.dark?.url)
                Timber.d("RadioPlayerScreen: loaded remote logos - light=${radioLogoLightUrl(logoLightUrl)}, dark=${radioLogoDarkUrl(logoDarkUrl)}")
            }
        } catch (e: Exception) {
            Timber.e(e, "RadioPlayerScreen: failed to load logos")
        }
    } catch (e: Exception) {
        Timber.e(e, "RadioPlayerScreen: failed to load theme and logos")
    }
}

/** Fetches app store_url from API; falls back to local cache, then to the default Play Store URL. */
private suspend fun shareRadioStation(
    context: Context,
    langCode: State<String>,
    playerTitle: String,
    playerSubtitle: String
) {
    // Used only when neither the remote lookup nor the cache yields a non-blank store link.
    val fallbackUrl = "https://play.google.com/store/apps/details?id=com.example.streamplayer"
    // Any exception in the lookup becomes null, and a blank link is treated as missing.
    val apiUrl = runCatching {
        RadioAppsRepository()
            .getAppLite(radioPlayerScreenLangCode(langCode))
            ?.mobile_apps?.android?.store_url
            ?.takeIf { it.isNotBlank() }
    }.getOrNull()
    // The cache is read only when the lookup gave nothing.
    val cachedUrl = if (apiUrl == null) runCatching {
        LocalDataStore(context).getAppLite()?.mobile_apps?.android?.store_url?.takeIf { it.isNotBlank() }
    }.getOrNull() else null
    val shareUrl = apiUrl ?: cachedUrl ?: fallbackUrl
    // For example, title "Radio" with subtitle "Live" gives three lines: "Radio", "Live", then the
    // link. A blank subtitle gives only the title and the link.
    val text = buildString {
        append(playerTitle)
        if (playerSubtitle.isNotBlank()) { append("\n"); append(playerSubtitle) }
        append("\n"); append(shareUrl)
    }
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    // A chooser with no title lets the user pick which app shares the text.
    context.startActivity(Intent.createChooser(intent, null))
}
