package com.brabetro.dono25.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.repository.RadioAppsRepository
import timber.log.Timber

private suspend fun refreshContact(
    langCode: State<String>,
    repo: RadioAppsRepository,
    dataStore: LocalDataStore,
    contactEmail: MutableState<String>,
    contactPhone: MutableState<String>
) {
    Timber.d("AboutScreen: refreshContact started for langCode=${langCode.value}")
    // A null result leaves the existing email and phone untouched and sets no error message.
    val (email, phone) = loadContactInfoLocal(repo, dataStore, langCode.value) ?: run {
        Timber.w("AboutScreen: refreshContact got null contact")
        return
    }
    // Email and phone are written together, so the screen never shows one from a newer load and
    // one from an older load.
    contactEmail.value = email
    contactPhone.value = phone
    Timber.d("AboutScreen: refreshContact loaded - email=$email, phone=$phone")
}
