/*
 * Shows a list of stream cards built from the view model's video state: at most one live broadcast
 * card first, then one card per video. StreamsScreen collects videoState and the current language,
 * asks the view model to load streams, and picks what to show: a spinner, an error line, an
 * empty-state message, or a lazy list. buildDisplayList turns the nullable payload into an ordered
 * list of the sealed StreamDisplayItem. StreamCard branches on that type to pick a label,
 * thumbnail and URL, and passes the URL back through onVideoClick when the card is tapped.
 */
package com.brabetro.dono25.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.brabetro.dono25.data.remote.VideoStreamItem
import com.brabetro.dono25.data.remote.VideoStreamLive
import com.brabetro.dono25.data.remote.VideoStreamsResponse
import com.brabetro.dono25.i18n.LanguageManager
import com.brabetro.dono25.i18n.UzbekStrings
import com.brabetro.dono25.ui.main.MainViewModel
import timber.log.Timber

@Composable
fun StreamsScreen(
    viewModel: MainViewModel,
    modifier: Modifier = Modifier,
    onVideoClick: (String) -> Unit = {},
    isDarkTheme: Boolean = true,
) {
    // Every new emission recomposes the screen; only isLoading, payload and error are read from
    // it.
    val videoState by viewModel.videoState.collectAsState()
    val langCode by LanguageManager.currentLanguage.collectAsState()
    val layout = rememberPhonePageLayout()

    // Keyed on langCode, so loadVideoStreams runs once when the screen enters composition and
    // again after each language change, not on every recomposition.
    LaunchedEffect(langCode) {
        Timber.d("StreamsScreen: LaunchedEffect triggered for langCode=$langCode")
        viewModel.loadVideoStreams()
    }

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = layout.horizontalPadding,
                    top = layout.topPadding,
                    end = layout.horizontalPadding,
                    bottom = layout.bottomPadding,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Show loading indicator only on first load (when payload is null)
            if (videoState.isLoading && videoState.payload == null) {
                // The spinner shows only before any payload exists; on a reload with a payload
                // already present, the previous list stays visible.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    CircularProgressIndicator(color = Color.White)
                }
                Spacer(modifier = Modifier.height(layout.sectionGap))
            }

            // Show error if any
            videoState.error?.let { error ->
                Text(
                    text = error,
                    color = Color.Red,
                )
                // The error appears above the list, not instead of it, so a stale payload is still
                // listed underneath.
                Spacer(modifier = Modifier.height(layout.sectionGap))
            }

            // Build list of items: VK Live first (if available), then Videos
            val items = buildDisplayList(videoState.payload)

            // Show message if no items and not loading
            if (items.isEmpty() && !videoState.isLoading) {
                // This is skipped while loading, so the first load shows only the spinner. A
                // payload with no qualifying live entry and no videos also lands here.
                Text(
                    text = UzbekStrings.getByLangCode("streams_unavailable", langCode),
                    color = Color(0xFF9CA3AF),
                )
                // Leaving the Column lambda early skips the LazyColumn; the spinner or error
                // composed above still shows.
                return@Column
            }

            // Show list
            LazyColumn(modifier = Modifier
                .fillMaxWidth()
                .weight(1f, fill = true)) {
                // Rows are addressed by index with no keys, so row identity follows list position.
                // A gap Spacer follows every card, including the last.
                items(items.size) { index ->
                    val item = items[index]
                    StreamCard(item = item, isDarkTheme = isDarkTheme, onOpen = { url -> onVideoClick(url) })
                    Spacer(modifier = Modifier.height(layout.sectionGap))
                }
            }
        }
    }
}

/**
 * A null payload gives an empty list. Otherwise the list holds at most one Live item first, then
 * every video in payload order. For example, a matching live entry plus three videos gives four
 * items with Live at index 0. A live entry whose embed_url and external_url are both null or blank
 * is skipped.
 */
private fun buildDisplayList(payload: VideoStreamsResponse?): List<StreamDisplayItem> {
    if (payload == null) return emptyList()

    val items = mutableListOf<StreamDisplayItem>()

    // LIVE block: Get only VK Live broadcast
    val vkLive = payload.live_streams
        ?.find { it.id == "vk_live" && it.provider == "vk" && (it.external_url.isNullOrBlank().not() || it.embed_url.isNullOrBlank().not()) }

    if (vkLive != null) {
        items.add(StreamDisplayItem.Live(vkLive))
    }

    // VIDEOS block: All from video_streams
    payload.video_streams?.forEach { video ->
        items.add(StreamDisplayItem.Video(video))
    }

    return items
}

/**
 * Called once per list row. It reads the language itself so the video placeholder label follows
 * language changes.
 */
@Composable
private fun StreamCard(
    item: StreamDisplayItem,
    isDarkTheme: Boolean = true,
    onOpen: (String) -> Unit,
) {
    val context = LocalContext.current
    val langCode by LanguageManager.currentLanguage.collectAsState()

    // Extract common fields based on item type
    val label: String
    // These vals are assigned exactly once in each branch of the exhaustive when over the sealed
    // type. Any new subtype must assign all four.
    val description: String?
    val thumbUrl: String?
    val embedUrl: String?
    val isVkLive: Boolean

    when (item) {
        is StreamDisplayItem.Live -> {
            val live = item.stream
            label = live.label ?: "Live"
            description = live.description
            // For a live stream, the poster URL wins and thumbnail is the fallback. Videos use
            // only the poster.
            thumbUrl = live.poster?.url ?: live.thumbnail
            // The embed URL wins over the external URL whenever it is non-blank, so the external
            // URL is used only when embed_url is absent or blank.
            embedUrl = live.embed_url?.takeIf { it.isNotBlank() } ?: live.external_url
            // buildDisplayList only ever adds Live items that match this same id and provider
            // test, so every Live card gets the LIVE badge.
            isVkLive = live.id == "vk_live" && live.provider == "vk"
        }
        is StreamDisplayItem.Video -> {
            val video = item.stream
            // A missing video label falls back to a localized placeholder, while a missing live
            // label falls back to the fixed text "Live".
            label = video.label ?: UzbekStrings.getByLangCode("video_placeholder", langCode)
            description = video.description
            thumbUrl = video.poster?.url
            // Same precedence as the live branch. external_url is taken as is, with no blank
            // check.
            embedUrl = video.embed_url?.takeIf { it.isNotBlank() } ?: video.external_url
            isVkLive = false
        }
    }

    // Trimming makes a whitespace-only description count as absent, and orEmpty turns null into
    // "", so later checks only need isBlank.
    val displayDescription = description?.trim().orEmpty()
    // Returns from the composable before any UI is emitted. Only a null URL stops it; a blank
    // string still yields a clickable card.
    val resolvedEmbedUrl = embedUrl ?: return  // Must have a playable URL

    // In dark theme the card is white at 3% alpha over whatever is behind it; in light theme it is
    // solid white.
    val cardColor = if (isDarkTheme) Color(0xFFFFFFFF).copy(alpha = 0.03f) else Color.White
    val cardShadowElevation = if (isDarkTheme) 1.dp else 14.dp
    val cardShadowColor = if (isDarkTheme) Color(0x3306B6D4) else Color(0x33000000)
    val textColor = if (isDarkTheme) Color.White else Color(0xFF0052CC)
    // Secondary text is the primary text colour at 75% alpha, so it follows the theme switch
    // automatically.
    val textSecondary = textColor.copy(alpha = 0.75f)
    val liveBadgeBg = Color(0xFFE63946)
    val playButtonBg = Color(0xFFE63946)

    val cornerRadius = 18.dp
    // Modifiers apply in the order listed. clip comes before clickable, so the press indication is
    // drawn inside the rounded shape.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(cornerRadius))
            .clickable { onOpen(resolvedEmbedUrl) }
            .graphicsLayer {
                // toPx is available here because the graphicsLayer block runs in a Density scope.
                shadowElevation = cardShadowElevation.toPx()
                ambientShadowColor = cardShadowColor
                spotShadowColor = cardShadowColor
            },
        colors = CardDefaults.cardColors(containerColor = cardColor),
    ) {
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Height is derived from width: a 320dp-wide card gives a 180dp-tall image area. Only
            // the top corners are rounded to match the card.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius)),
                contentAlignment = Alignment.TopStart,
            ) {
                if (!thumbUrl.isNullOrBlank()) {
                    // Crop scales the image to fill the 16:9 box and cuts whatever overflows, so
                    // posters of any ratio keep the same card height.
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(thumbUrl)
                            .crossfade(true)
                            .build(),
                        contentDescription = label,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    // Fallback placeholder on dark background
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color(0xFF0F172A)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = Icons.Default.PlayArrow,
                            contentDescription = null,
                            modifier = Modifier.size(48.dp),
                            tint = Color(0x4D06B6D4),
                        )
                    }
                }

                // Play button overlay at center
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .align(Alignment.Center)
                        .clip(RoundedCornerShape(24.dp))
                        .background(playButtonBg.copy(alpha = 0.9f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // Box draws later children on top, so this button overlays the image or
                    // placeholder. A 48dp square with 24dp corners makes a circle.
                    Icon(
                        imageVector = Icons.Default.PlayArrow,
                        contentDescription = "Play",
                        modifier = Modifier.size(28.dp),
                        tint = Color.White,
                    )
                }

                // LIVE badge for VK Live
                if (isVkLive) {
                    // The first padding is an outer margin from the image edge. The padding after
                    // background is the inner space around the text, so the red fill covers it.
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(12.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(liveBadgeBg)
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Text(
                            text = "LIVE",
                            color = Color.White,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // With no description the title may take two lines. With a description, title and
                // description get one line each.
                Text(
                    text = label,
                    color = textColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = if (displayDescription.isBlank()) 2 else 1,
                )

                if (displayDescription.isNotBlank()) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = displayDescription,
                        color = textSecondary,
                        fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/**
 * Sealed, so the when in StreamCard must cover both kinds. Each wrapper simply holds the model
 * object it came from.
 */
private sealed class StreamDisplayItem {
    data class Live(val stream: VideoStreamLive) : StreamDisplayItem()
    data class Video(val stream: VideoStreamItem) : StreamDisplayItem()
}
