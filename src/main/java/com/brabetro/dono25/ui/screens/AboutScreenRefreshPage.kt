package com.brabetro.dono25.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.remote.PageDetail
import com.brabetro.dono25.data.repository.RadioAppsRepository
import com.brabetro.dono25.i18n.UzbekStrings
import timber.log.Timber

private suspend fun refreshPage(
    repo: RadioAppsRepository,
    dataStore: LocalDataStore,
    pageDetail: MutableState<PageDetail?>,
    langCode: State<String>,
    errorMsg: MutableState<String?>
) {
    Timber.d("AboutScreen: refreshPage started")
    // On a null result the previous page detail is kept; only the error message, localized for the
    // current language, is set.
    val detail = loadPageDetailLocal(repo, dataStore) ?: run {
        errorMsg.value = UzbekStrings.getByLangCode("failed_to_load_page", langCode.value)
        Timber.e("AboutScreen: refreshPage failed to load page")
        return
    }
    pageDetail.value = detail
    Timber.d("AboutScreen: refreshPage loaded page - title=${detail.title}")
}
