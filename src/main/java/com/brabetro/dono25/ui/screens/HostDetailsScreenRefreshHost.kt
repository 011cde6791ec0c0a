package com.brabetro.dono25.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.remote.HostDetail
import com.brabetro.dono25.data.repository.RadioAppsRepository
import com.brabetro.dono25.i18n.UzbekStrings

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
    // Clears any earlier error first so a successful retry does not keep showing the old message.
    errorMsg.value = null
    val detail = loadHostDetail(repo, dataStore, normalizedSlug.value, langCode.value)
    if (detail != null) {
        hostDetail.value = detail
    } else {
        errorMsg.value = UzbekStrings.getByLangCode("failed_to_load_page", langCode.value)
    }
    // Loading is reset on both the success and the failure path.
    loading.value = false
}
