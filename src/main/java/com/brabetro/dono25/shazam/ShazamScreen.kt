/*
 * Shows song recognition as a Compose screen that takes everything from ShazamViewModel's uiState
 * flow. The buttons call start and stop, and each new state recomposes the status, warning, error,
 * match, recent artists and playlist. The view model lives in a ViewModelStore owned by this
 * composition rather than by the activity, so it is created on first composition and cleared on
 * disposal. TrackRow draws both the large match card and each playlist row, with only the image
 * size differing.
 */
package com.brabetro.dono25.shazam

import android.app.Application
import androidx.compose.foundation.background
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
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.brabetro.dono25.i18n.LanguageManager
import com.brabetro.dono25.i18n.UzbekStrings
import com.brabetro.dono25.ui.screens.rememberPhonePageLayout

/**
 * Song recognition of the station's stream: Start and Stop, the status, warning and error, the
 * match with its artwork, the recent artists and the stored playlist. Its view model lives as long
 * as the screen: leaving the screen clears it, which stops listening.
 */
@Composable
fun ShazamScreen(onBack: () -> Unit, modifier: Modifier = Modifier, isDarkTheme: Boolean = true) {
    val context = LocalContext.current
    // The store is remembered so it survives recomposition. A new store would mean a new view
    // model and a fresh recognition state.
    val store = remember { ViewModelStore() }
    // Keyed on the store, so the effect is set up once per store and clears it only when this
    // composable leaves the composition.
    DisposableEffect(store) { onDispose { store.clear() } }
    val viewModel = remember(store) {
        // AndroidViewModelFactory needs the Application, hence the cast of applicationContext.
        // Later calls with the same store return the same ShazamViewModel instance.
        ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(context.applicationContext as Application))[ShazamViewModel::class.java]
    }
    val state by viewModel.uiState.collectAsState()
    val langCode by LanguageManager.currentLanguage.collectAsState()
    // isLatin picks the script for every UzbekStrings lookup below and changes whenever the
    // language flow emits.
    val isLatin = UzbekStrings.isLatinLangCode(langCode)
    val layout = rememberPhonePageLayout()

    val textColor = if (isDarkTheme) Color.White else Color(0xFF0052CC)
    val secondary = if (isDarkTheme) Color(0xFF9CA3AF) else Color(0xFF0052CC).copy(alpha = 0.75f)
    val cardBg = if (isDarkTheme) Color(0xFFFFFFFF).copy(alpha = 0.03f) else Color.White

    Box(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = layout.horizontalPadding, end = layout.horizontalPadding, top = layout.topPadding, bottom = layout.bottomPadding)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(layout.compactGap)
        ) {
            TextButton(onClick = onBack) { Text(UzbekStrings.get("back", isLatin), color = textColor) }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Exactly one of the two buttons is enabled at a time, following isListening, so
                // Start can't be pressed while listening and Stop can't be pressed while idle.
                Button(onClick = { viewModel.start() }, enabled = !state.isListening, content = startButtonLabel)
                Button(onClick = { viewModel.stop() }, enabled = state.isListening, content = stopButtonLabel)
            }
            Text(state.statusMessage, color = textColor, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            state.warningMessage?.let { Text(it, color = Color(0xFFF59E0B), fontSize = 14.sp) }
            state.errorMessage?.let { Text(it, color = Color.Red, fontSize = 14.sp) }

            if (state.hasMatch) {
                // title and artist may be null. orEmpty hands TrackRow blanks, which it shows as
                // the "track" text with no artist line.
                TrackRow(state.artworkUrl, state.title.orEmpty(), state.artist.orEmpty(), 96.dp, cardBg, textColor, secondary, isLatin)
            }
            if (state.lastArtists.isNotEmpty()) {
                // For example, artists [A, B, C] show as "A · B · C".
                Text(state.lastArtists.joinToString(" · "), color = secondary, fontSize = 13.sp)
            }

            Text(UzbekStrings.get("playlist_title", isLatin), color = textColor, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            // The heading always shows. The empty text replaces the rows only when the playlist
            // has no tracks.
            if (state.playlist.isEmpty()) {
                Text(UzbekStrings.get("playlist_empty", isLatin), color = secondary)
            }
            for (track in state.playlist) {
                TrackRow(track.artworkUrl, track.title, track.artist, 48.dp, cardBg, textColor, secondary, isLatin)
            }
        }
    }
}

/** A track's artwork, title ("track" when it has none) and artist. */
@Composable
private fun TrackRow(artworkUrl: String?, title: String, artist: String, imageSize: Dp, background: Color, textColor: Color, secondary: Color, isLatin: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(background).padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current).data(artworkUrl).crossfade(true).build(),
            contentDescription = title,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(imageSize).clip(RoundedCornerShape(12.dp)).background(secondary.copy(alpha = 0.2f))
        )
        Column {
            // ifBlank also treats a title made only of whitespace as missing.
            Text(title.ifBlank { UzbekStrings.get("track", isLatin) }, color = textColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            if (artist.isNotBlank()) Text(artist, color = secondary, fontSize = 14.sp)
        }
    }
}
