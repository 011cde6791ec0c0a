/*
 * Fetches the live-stream status from a new RadioAppsRepository and lets it pick a URL. If a URL
 * is found, it is written into the caller's Compose state to open the video player; otherwise a
 * short localized toast is shown. Any Exception thrown while fetching or choosing is caught and
 * reported with a different message key.
 */
package com.brabetro.dono25

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.brabetro.dono25.data.remote.LiveStatusResponse
import com.brabetro.dono25.data.repository.RadioAppsRepository
import com.brabetro.dono25.i18n.UzbekStrings

import timber.log.Timber

// Загружает статус прямого эфира и открывает видеоплеер либо показывает сообщение об ошибке
suspend fun loadLiveModal(context: Context,liveVideoUrl: MutableState<String?>,showVideoPlayer: MutableState<Boolean>,langCode: State<String>) {
    try {
        Timber.d("openLiveModal: fetching live status")

        val repository = RadioAppsRepository()
        val status: LiveStatusResponse? = repository.getLiveStatus()

        Timber.d("openLiveModal: liveStatus = $status")

        // The status is passed on even when it is null; a null result means there is no playable
        // URL and leads to the toast branch.
        val chosen = repository.chooseLiveUrl(status)
        Timber.d("openLiveModal: chosen live URL = $chosen")

        if (chosen != null) {
            // The URL is set before the flag, so anything reacting to showVideoPlayer already
            // finds the URL in place.
            liveVideoUrl.value = chosen
            showVideoPlayer.value = true
        } else {
            Timber.w("openLiveModal: no video URL available")
            Toast.makeText(
                context,
                UzbekStrings.getByLangCode("video_unavailable", langCode.value),
                Toast.LENGTH_SHORT
            ).show()
        }
    } catch (e: Exception) {
        Timber.e(e, "openLiveModal: failed to load live status")
        Toast.makeText(
            context,
            UzbekStrings.getByLangCode("stream_load_error", langCode.value),
            Toast.LENGTH_SHORT
        ).show()
    }
}
