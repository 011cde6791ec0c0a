/*
 * Loads one host's profile by slug and renders it with loading, error and retry states. Each load
 * goes through refreshHost, which sets the loading flag, clears the error, asks loadHostDetail
 * (network first, then the stored copy), and then either replaces hostDetail or sets a localized
 * error. The LaunchedEffect runs it whenever the trimmed slug or the language changes, and the
 * retry button runs it again in the composition's scope. The state holders are passed to it by
 * reference, so both callers write to the same values the UI reads. Profile fields that are null
 * or blank are left out rather than shown empty.
 */
package com.brabetro.dono25.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.remote.HostDetail
import com.brabetro.dono25.data.repository.RadioAppsRepository
import com.brabetro.dono25.i18n.LanguageManager
import com.brabetro.dono25.i18n.UzbekStrings
import kotlinx.coroutines.launch
import timber.log.Timber

/** A host's details in the current script, from the backend, or as last stored when it can't be reached. */
@Composable
fun HostDetailsScreen(hostSlug: String, modifier: Modifier = Modifier, isDarkTheme: Boolean = true) {
    val context = LocalContext.current
    // Remembered so that a new repository and store aren't built on every recomposition.
    val repo = remember { RadioAppsRepository() }
    val dataStore = remember { LocalDataStore(context) }
    val scope = rememberCoroutineScope()
    // Kept as a State rather than delegated, so refreshHost can read the current language at the
    // moment it runs, including from retry.
    val langCode = LanguageManager.currentLanguage.collectAsState()
    val isLatin = UzbekStrings.isLatinLangCode(langCode.value)
    val layout = rememberPhonePageLayout()
    val loading = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // The trim means " abc " and "abc" load the same host. Keying on hostSlug rebuilds the holder
    // when the slug changes.
    val normalizedSlug = remember(hostSlug) { mutableStateOf(hostSlug.trim()) }
    // Reset to null when hostSlug changes, so the previous host isn't shown under the new slug. A
    // language change keeps it on screen while reloading.
    val hostDetail = remember(hostSlug) { mutableStateOf<HostDetail?>(null) }

    val textColor = if (isDarkTheme) Color.White else Color(0xFF0052CC)
    val secondary = if (isDarkTheme) Color(0xFF9CA3AF) else Color(0xFF0052CC).copy(alpha = 0.75f)
    val accent = if (isDarkTheme) Color(0xFF06B6D4) else Color(0xFF0052CC)
    val placeholder = if (isDarkTheme) Color(0xFF0F172A) else Color(0xFFF5F5F5)

    // When the slug or language changes, the running effect is cancelled and a new load starts.
    LaunchedEffect(normalizedSlug.value, langCode.value) {
        refreshHost(repo, dataStore, loading, errorMsg, normalizedSlug, langCode, hostDetail)
    }

    Box(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = layout.horizontalPadding, end = layout.horizontalPadding, top = layout.topPadding, bottom = layout.bottomPadding)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(layout.compactGap),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The spinner shows only when no host is on screen yet. A reload over an existing host
            // keeps the host visible without it.
            if (loading.value && hostDetail.value == null) CircularProgressIndicator(color = accent)
            errorMsg.value?.let { error ->
                Text(error, color = Color.Red)
                // Retry runs in the composition's coroutine scope, so it is cancelled when the
                // screen leaves the composition.
                Button(onClick = { scope.launch { refreshHost(repo, dataStore, loading, errorMsg, normalizedSlug, langCode, hostDetail) } }) {
                    Text(UzbekStrings.get("retry", isLatin))
                }
            }
            // Nothing below is drawn until a host is loaded. The return exits only this Column's
            // content lambda.
            val host = hostDetail.value ?: return@Column
            Box(modifier = Modifier.size(160.dp).clip(RoundedCornerShape(30.dp)).background(placeholder), contentAlignment = Alignment.Center) {
                // With no photo URL, the box shows the name's first letter upper-cased (for
                // example, a name starting with "m" gives "M"), or a dash when there is no name.
                if (host.photo?.url.isNullOrBlank()) {
                    Text((host.name ?: "—").take(1).uppercase(), color = textColor, fontSize = 48.sp, fontWeight = FontWeight.Bold)
                } else {
                    AsyncImage(
                        model = ImageRequest.Builder(context).data(host.photo?.url).crossfade(true).build(),
                        contentDescription = host.name,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
            // Falls back to the trimmed slug when the host has no name.
            Text(host.name ?: normalizedSlug.value, color = textColor, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            host.role?.takeIf { it.isNotBlank() }?.let { Text(it, color = accent, fontSize = 16.sp) }
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(layout.compactGap)) {
                HostSection(UzbekStrings.get("host_about", isLatin), host.bio, textColor, secondary)
                HostSection(UzbekStrings.get("experience_label", isLatin), host.experience, textColor, secondary)
                HostSection(UzbekStrings.get("focus_label", isLatin), host.focus, textColor, secondary)
                host.quote?.takeIf { it.isNotBlank() }?.let { Text("“$it”", color = textColor, fontSize = 16.sp, fontStyle = FontStyle.Italic) }
                // on_air and the comma-joined shows each get their own line, and blank ones are
                // dropped. For example, on_air "Mon 9:00" with shows [A, B] gives "Mon 9:00\nA,
                // B". With neither, HostSection hides the whole section.
                HostSection(UzbekStrings.get("on_air", isLatin), listOfNotNull(host.on_air, host.shows?.joinToString(", ")).filter { it.isNotBlank() }.joinToString("\n"), textColor, secondary)
                // Socials without a URL are filtered out, so each link shown has a URL to open.
                val socials = host.socials.orEmpty().values.filter { !it.url.isNullOrBlank() }
                if (socials.isNotEmpty()) {
                    Text(UzbekStrings.get("social_section", isLatin), color = textColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    for (social in socials) {
                        Text(
                            text = social.label ?: social.icon ?: social.url.orEmpty(),
                            color = accent,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.clickable {
                                // FLAG_ACTIVITY_NEW_TASK lets the view intent be started from this
                                // context even when it isn't an activity.
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(social.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            }.padding(vertical = 4.dp)
                        )
                    }
                }
            }
        }
    }
}

/** A labelled paragraph, left out when there is no text. */
@Composable
private fun HostSection(label: String, text: String?, labelColor: Color, textColor: Color) {
    if (text.isNullOrBlank()) return
    Text(label, color = labelColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    Text(text, color = textColor, fontSize = 14.sp, lineHeight = 20.sp)
}

/**
 * The host [slug] in [lang], fetched and stored with [dataStore]; the stored host when the fetch
 * fails or brings none, and null when neither is had.
 */
private suspend fun loadHostDetail(repo: RadioAppsRepository, dataStore: LocalDataStore, slug: String, lang: String): HostDetail? {
    // Any Throwable from the fetch is logged and treated as no result, so a failed request falls
    // through to the stored copy.
    val fetched = try {
        repo.getHostBySlug(slug, lang)?.host
    } catch (e: Throwable) {
        Timber.e(e, "HostDetailsScreen: host fetch failed for slug=%s", slug)
        null
    }
    // Only a freshly fetched host is saved, so a failed or empty fetch never overwrites the last
    // stored copy.
    if (fetched != null) dataStore.saveHostDetail(slug, fetched)
    return fetched ?: dataStore.getHostDetail(slug)
}

/**
 * Runs one load into the given holders. loading is true for the whole call, and errorMsg is
 * cleared at the start so a retry hides the old error while it works. A found host replaces
 * hostDetail. A miss sets the error but leaves any host already shown in place.
 */
private suspend fun refreshHost(
    repo: RadioAppsRepository,
    dataStore: LocalDataStore,
    loading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    normalizedSlug: MutableState<String>,
    langCode: State<String>,
    hostDetail: MutableState<HostDetail?>
) {
    loading.value = true
    errorMsg.value = null
    val detail = loadHostDetail(repo, dataStore, normalizedSlug.value, langCode.value)
    if (detail != null) {
        hostDetail.value = detail
    } else {
        // Uses getByLangCode with the raw code because only the language State is passed in, not
        // isLatin.
        errorMsg.value = UzbekStrings.getByLangCode("failed_to_load_page", langCode.value)
    }
    loading.value = false
}
