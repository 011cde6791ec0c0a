/*
 * Shows the hosts held in the view model's hostsState as a scrolling column: a spinner, an error
 * with a retry button, an empty-state message, or one card per host. HostsScreen collects
 * hostsState and the current language. Every language change calls loadHosts again, so the list
 * reloads in the new language. HostCard draws one host: a photo or an initial, then the name, role
 * and on-air text. Tapping a card passes the host's trimmed slug to onHostClick. Colors switch
 * between a dark and a light palette by isDarkTheme.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.brabetro.dono25.data.remote.HostSummary
import com.brabetro.dono25.i18n.LanguageManager
import com.brabetro.dono25.i18n.UzbekStrings
import com.brabetro.dono25.ui.main.MainViewModel
import kotlinx.coroutines.launch
import timber.log.Timber

@Composable
fun HostsScreen(
    modifier: Modifier = Modifier,
    viewModel: MainViewModel,
    onHostClick: (String) -> Unit = {},
    isDarkTheme: Boolean = true
) {
    // The State object is kept rather than delegated, so each hostsState.value read below is a
    // state read and recomposes the screen when the view model emits.
    val hostsState = viewModel.hostsState.collectAsState()
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    val langCode by LanguageManager.currentLanguage.collectAsState()
    // isLatin is derived from langCode and passed to every UzbekStrings.get call here, so the
    // retry and empty-state texts follow the selected script.
    val isLatin = UzbekStrings.isLatinLangCode(langCode)
    val phoneLayout = rememberPhonePageLayout()

    // Keyed on langCode, this runs on first composition and again on each language change; a key
    // change cancels the running effect coroutine and starts a new one.
    LaunchedEffect(langCode) {
        Timber.d("HostsScreen: LaunchedEffect triggered for langCode=$langCode")
        viewModel.loadHosts()
    }

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Padding comes before verticalScroll, so the padded margins stay fixed and only the
        // content inside them scrolls.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = phoneLayout.horizontalPadding,
                    top = phoneLayout.topPadding,
                    end = phoneLayout.horizontalPadding,
                    bottom = phoneLayout.bottomPadding
                )
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Initial loading spinner
            if (hostsState.value.isLoading && hostsState.value.hosts.isEmpty()) {
                // The spinner appears only while loading with an empty list. A reload that already
                // has hosts keeps the list on screen with no spinner.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                    CircularProgressIndicator(color = Color.White)
                }
                Spacer(modifier = Modifier.height(phoneLayout.sectionGap))
            }

            // The error block does not replace the list; any hosts already loaded still render
            // below it. Retry simply calls loadHosts again from the composition's scope.
            hostsState.value.error?.let { err ->
                Text(text = err, color = Color.Red)
                Spacer(modifier = Modifier.height(phoneLayout.compactGap))
                Button(onClick = { scope.launch { viewModel.loadHosts() } }) { Text(UzbekStrings.get("retry", isLatin)) }
                Spacer(modifier = Modifier.height(phoneLayout.sectionGap))
            }

            // If we've finished loading and there are no hosts and no error, show the unavailable message
            if (hostsState.value.hosts.isEmpty() && hostsState.value.error == null && !hostsState.value.isLoading) {
                // This text needs all three: no hosts, no error and not loading. With an error and
                // no hosts, the else branch loops over an empty list and adds nothing beneath the
                // error.
                Text(UzbekStrings.get("hosts_unavailable", isLatin), color = Color(0xFF9CA3AF))
            } else {
                // List hosts
                for (h in hostsState.value.hosts) {
                    // Every card is composed at once inside the scrolling Column, each followed by
                    // sectionGap spacing. There is no lazy list.
                    HostCard(host = h, onClick = onHostClick, isDarkTheme = isDarkTheme)
                    Spacer(modifier = Modifier.height(phoneLayout.sectionGap))
                }
            }
        }
    }
}

/**
 * Draws one host row. The card reports a click only when the host's slug is non-blank after
 * trimming; otherwise it logs a warning and does nothing.
 */
@Composable
private fun HostCard(host: HostSummary, onClick: (String) -> Unit = {}, isDarkTheme: Boolean = true) {
    val context = LocalContext.current

    // Runs on every recomposition of the card, not only when it first appears.
    Timber.d("HostCard: host.name=%s, host.on_air=%s", host.name, host.on_air)

    // Log if slug is missing
    if (host.slug.isNullOrBlank()) {
        // A host with a blank slug is still drawn. Only its click is dropped, further down.
        Timber.w("HostCard: host with blank slug - name=%s role=%s photo_url=%s", host.name, host.role, host.photo?.url)
    }

    // In dark theme the card is white at 3% alpha, a faint tint over the background. In light
    // theme it is solid white.
    val cardBg = if (isDarkTheme) {
        Color(0xFFFFFFFF).copy(alpha = 0.03f)
    } else {
        Color(0xFFFFFFFF)
    }
    val titleColor = if (isDarkTheme) Color.White else Color(0xFF0052CC)
    val subtitleColor = if (isDarkTheme) Color(0xFF9CA3AF) else Color(0xFF0052CC)
    val imagePlaceholder = if (isDarkTheme) Color(0xFF0F172A) else Color(0xFFF5F5F5)
    val imageBorder = if (isDarkTheme) Color(0xFF06B6D4).copy(alpha = 0.75f) else Color(0x4D0052CC)
    val shadowColor = if (isDarkTheme) Color(0x3306B6D4) else Color(0x1A000000)

    // clip comes before clickable, so the touch ripple stays inside the 30dp rounded shape.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(30.dp))
            .clickable {
                val rawSlug = host.slug
                val trimmed = rawSlug?.trim()
                Timber.d("HostCard: clicked host name='%s' raw_slug='%s' normalized_slug='%s'", host.name, rawSlug, trimmed)
                // Examples: a slug of " anna " sends "anna"; a slug of "   " trims to "" and is
                // ignored; a null slug is also ignored.
                if (!trimmed.isNullOrBlank()) onClick(trimmed) else Timber.w("HostCard: host slug is blank after trim, ignoring click for host='%s'", host.name)
            }
            .graphicsLayer {
                // Elevation is 1dp in dark theme and 8dp in light, with both shadow colors tinted
                // by shadowColor.
                shadowElevation = if (isDarkTheme) 1.dp.toPx() else 8.dp.toPx()
                ambientShadowColor = shadowColor
                spotShadowColor = shadowColor
            },
        colors = CardDefaults.cardColors(containerColor = cardBg)
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            val photoUrl = host.photo?.url
            // A null or blank URL falls through to the initial placeholder, so Coil gets no empty
            // request.
            if (!photoUrl.isNullOrBlank()) {
                // Load the host photo with Coil
                val req = ImageRequest.Builder(context).data(host.photo?.url).crossfade(true).build()
                // The photo fills a 100dp square, is cropped to fit, and is rounded at 26dp with
                // the theme border.
                AsyncImage(
                    model = req,
                    contentDescription = host.name,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.size(100.dp)
                        .clip(RoundedCornerShape(26.dp))
                        .border(1.dp, imageBorder, RoundedCornerShape(26.dp))
                        .graphicsLayer {
                            shadowElevation = if (isDarkTheme) 2.dp.toPx() else 5.dp.toPx()
                            ambientShadowColor = shadowColor
                            spotShadowColor = shadowColor
                        }
                )
            } else {
                // render placeholder
                Box(modifier = Modifier.size(100.dp).clip(RoundedCornerShape(26.dp))
                    .border(1.dp, imageBorder, RoundedCornerShape(26.dp))
                    .background(imagePlaceholder),
                    contentAlignment = Alignment.Center) {
                    // Examples: "anna" shows "A"; a null name shows "—". An empty name gives an
                    // empty string, so the box shows no letter.
                    val initial = (host.name ?: "—").take(1).uppercase()
                    Text(initial, color = if (isDarkTheme) Color.White else Color(0xFF0052CC), fontSize = 32.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
                }
            }

            Spacer(modifier = Modifier.width(12.dp))

            // weight(1f) gives the text column whatever width is left after the 100dp image and
            // the 12dp spacer.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
                Text(host.name ?: "—", color = titleColor, fontSize = 16.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
                // The role line and its spacer appear only for a non-null, non-blank role.
                host.role?.let { role ->
                    if (role.isNotBlank()) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(role, color = subtitleColor, fontSize = 14.sp, lineHeight = 16.sp)
                    }
                }
                // The on-air text follows the same rule; takeIf drops blank strings, so the 6dp
                // spacer is skipped with them.
                host.on_air?.takeIf { it.isNotBlank() }?.let { onAir ->
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(onAir, color = subtitleColor, fontSize = 13.sp, lineHeight = 15.sp)
                }
            }
        }
    }
}
