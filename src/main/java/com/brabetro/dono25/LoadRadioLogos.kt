package com.brabetro.dono25

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.repository.RadioAppsRepository
import timber.log.Timber

private suspend fun loadRadioLogos(
    context: Context,
    currentTheme: MutableState<String>,
    logoLightUrl: MutableState<String?>,
    logoDarkUrl: MutableState<String?>,
    langCode: State<String>
) {
    // The outer catch covers theme and cache reads, so a local failure skips the remote fetch as
    // well.
    try {
        val localDataStore = LocalDataStore(context)
        val repository = RadioAppsRepository()

        // Load local theme
        val theme = localDataStore.getTheme()
        setRadioCurrentTheme(currentTheme, theme)

        // First try to load from local cache
        val cachedAppLite = localDataStore.getAppLite()
        // App-lite logos win over bootstrap logos, and bootstrap is read only when app-lite has
        // none.
        var logos = cachedAppLite?.app?.logos
        if (logos == null) {
            val cachedBootstrap = localDataStore.getBootstrap()
            logos = cachedBootstrap?.app?.logos
        }

        // Cached logos are applied first so something shows before the network returns. Remote
        // logos then overwrite them, including with null when one variant is missing.
        if (logos != null) {
            setRadioLogoLightUrl(logoLightUrl, logos.light?.url)
            setRadioLogoDarkUrl(logoDarkUrl, logos.dark?.url)
            Timber.d("RadioPlayerScreen: loaded cached logos - light=${radioLogoLightUrl(logoLightUrl)}, dark=${radioLogoDarkUrl(logoDarkUrl)}")
        }

        // Then try to fetch from remote
        try {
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
