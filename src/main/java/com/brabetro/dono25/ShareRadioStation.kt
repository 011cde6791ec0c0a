package com.brabetro.dono25

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.State
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.repository.RadioAppsRepository

/** Fetches app store_url from API; falls back to local cache, then to the default Play Store URL. */
private suspend fun shareRadioStation(
    context: Context,
    langCode: State<String>,
    playerTitle: String,
    playerSubtitle: String
) {
    val fallbackUrl = "https://play.google.com/store/apps/details?id=com.example.streamplayer"
    // Any failure or a blank store_url from the API yields null here instead of aborting the
    // share.
    val apiUrl = runCatching {
        RadioAppsRepository()
            .getAppLite(radioPlayerScreenLangCode(langCode))
            ?.mobile_apps?.android?.store_url
            ?.takeIf { it.isNotBlank() }
    }.getOrNull()
    // The cache is read only when the API gave no usable URL, so a cached value never overrides a
    // fresh one.
    val cachedUrl = if (apiUrl == null) runCatching {
        LocalDataStore(context).getAppLite()?.mobile_apps?.android?.store_url?.takeIf { it.isNotBlank() }
    }.getOrNull() else null
    val filUrl = apiUrl ?: cachedUrl ?: fallbackUrl
    val text = buildString {
        append(playerTitle)
        // A blank subtitle is left out, so the text is only the title and URL with no empty line
        // between them.
        if (playerSubtitle.isNotBlank()) { append("\n"); append(playerSubtitle) }
        append("\n"); append(filUrl)
    }
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    // A null chooser title leaves the chooser with no title of our own.
    context.startActivity(Intent.createChooser(intent, null))
}
