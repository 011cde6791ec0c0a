package com.brabetro.dono25.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

private suspend fun loadAboutScreenNetwork(
    scope: CoroutineScope,
    refreshPage: () -> Unit,
    refreshContact: () -> Unit,
    loading: MutableState<Boolean>,
    langCode: State<String>
) {
    // Both jobs are launched before either is joined, so the page and contact loads run
    // concurrently in the given scope.
    val pageJob = scope.launch {
        aboutScreenPageJob(refreshPage)
    }
    val contactJob = scope.launch {
        aboutScreenContactJob(refreshContact)
    }
    pageJob.join()
    contactJob.join()
    // Loading is cleared only after both jobs finish, whether each succeeded or not.
    loading.value = false
    Timber.d("AboutScreen: all network requests completed for langCode=${langCode.value}")
}
