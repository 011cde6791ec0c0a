/*
 * Turns screen, modal, audio and video callbacks into timed analytics events and sends each one
 * through RadioAppsRepository.sendAnalyticsEvent on a background IO coroutine. Each public
 * callback first opens a session if none is open. It then emits a start-style event and stores a
 * start timestamp, and a later flush turns that timestamp into a duration event. One process-wide
 * instance from getInstance holds all the state, and every public and flush method is
 * @Synchronized, so paths and timestamps change together. endSession flushes the open timers and
 * zeroes the start times, so the next callback opens a new session with a new session_id.
 */
package com.brabetro.dono25.analytics

import android.content.Context
import android.os.Build
import com.brabetro.dono25.data.repository.RadioAppsRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The constructor is private, so instances come only from getInstance.
 */
class AnalyticsTracker private constructor(
    private val appContext: Context,
    private val repository: RadioAppsRepository
) {
    /**
     * SupervisorJob keeps one failed send from cancelling the scope or the other sends in flight.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Formats the event time in UTC for the debug log in emit only; this time is not part of the
     * payload.
     */
    private val utcFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    private var sessionId: String = UUID.randomUUID().toString()
    /**
     * A value of 0 means no session is open; startSessionIfNeeded tests this value.
     */
    private var sessionStartedAtMs: Long = 0L
    /**
     * endSession does not reset currentPath, so a new session starts on the last screen shown.
     */
    private var currentPath: String = "/home"
    /**
     * A value of 0 stops flushCurrentPage from emitting anything.
     */
    private var currentPathStartedAtMs: Long = 0L
    /**
     * A modal is timed apart from the page under it, so both can be timed at the same time; null
     * means no modal is showing.
     */
    private var modalPath: String? = null
    private var modalPathStartedAtMs: Long = 0L
    private var audioSource: String? = null
    /**
     * A null value means audio is not playing, and onAudioPlaybackChanged uses it as its playing
     * flag.
     */
    private var audioStartedAtMs: Long? = null
    private var videoSource: String? = null
    private var videoStartedAtMs: Long? = null

    @Synchronized
    fun startSessionIfNeeded() {
        // Returns at once while a session is open, so every callback can call it first.
        if (sessionStartedAtMs > 0L) return

        val now = System.currentTimeMillis()
        sessionId = UUID.randomUUID().toString()
        sessionStartedAtMs = now
        currentPathStartedAtMs = now
        // A modal still showing is timed afresh in the new session.
        if (modalPath != null) modalPathStartedAtMs = now

        emit(
            eventType = "session_start",
            payload = basePayload() + mapOf(
                "path" to currentPath,
                "depth" to depthFromPath(currentPath),
                "duration_sec" to "0"
            )
        )

        // Record the starting path as a page view too.
        emit(
            eventType = "page_view",
            payload = basePayload() + mapOf(
                "path" to currentPath,
                "depth" to depthFromPath(currentPath),
                "duration_sec" to "0"
            )
        )
    }

    @Synchronized
    fun endSession() {
        // Page, modal, audio and video are flushed before session_end so their final durations are sent
        // before the start times are cleared.
        if (sessionStartedAtMs <= 0L) return
        flushCurrentPage()
        flushModal()
        flushAudio()
        flushVideo()
        // Whole seconds, rounded down: 61999 ms gives "61". A clock that moved backwards gives
        // "0", not a negative number.
        val totalDuration = ((System.currentTimeMillis() - sessionStartedAtMs).coerceAtLeast(0L) / 1000L).toString()

        emit(
            eventType = "session_end",
            payload = basePayload() + mapOf(
                "path" to currentPath,
                "depth" to depthFromPath(currentPath),
                "duration_sec" to totalDuration
            )
        )

        // With these zeroed, page and modal flushes do nothing until the next session starts. The
        // current path and modal path are kept.
        sessionStartedAtMs = 0L
        currentPathStartedAtMs = 0L
        modalPathStartedAtMs = 0L
    }

    @Synchronized
    fun onScreenChanged(path: String) {
        val normalizedPath = normalizePath(path)
        // Starting the session comes before the path check. On a first call with "home",
        // startSessionIfNeeded has already logged the "/home" page view, so the check returns and
        // that page view is not sent twice.
        startSessionIfNeeded()
        if (normalizedPath == currentPath) return

        // flushModal only reports the modal time so far and restarts its clock. modalPath stays
        // set until onModalDismissed.
        flushCurrentPage()
        flushModal()
        currentPath = normalizedPath
        currentPathStartedAtMs = System.currentTimeMillis()

        emit(
            eventType = "page_view",
            payload = basePayload() + mapOf(
                "path" to currentPath,
                "depth" to depthFromPath(currentPath),
                "duration_sec" to "0"
            )
        )
    }

    @Synchronized
    fun onModalShown(path: String) {
        val normalizedPath = normalizePath(path)
        startSessionIfNeeded()
        // Showing the same modal again does nothing. A different modal first flushes the one
        // before it.
        if (normalizedPath == modalPath) return

        flushModal()
        modalPath = normalizedPath
        modalPathStartedAtMs = System.currentTimeMillis()

        // A modal is reported as a page_view of its own path, and currentPath does not change.
        emit(
            eventType = "page_view",
            payload = basePayload() + mapOf(
                "path" to normalizedPath,
                "depth" to depthFromPath(normalizedPath),
                "duration_sec" to "0"
            )
        )
    }

    @Synchronized
    fun onModalDismissed() {
        // The flush runs before modalPath is cleared, because flushModal needs the path for its
        // event.
        flushModal()
        modalPath = null
        modalPathStartedAtMs = 0L
    }

    @Synchronized
    fun onAudioPlaybackChanged(isPlaying: Boolean, streamUrl: String?) {
        startSessionIfNeeded()

        if (isPlaying) {
            // Repeated "playing" calls are ignored, so a new streamUrl sent while audio is playing
            // is not recorded until a stop.
            if (audioStartedAtMs != null) return
            audioStartedAtMs = System.currentTimeMillis()
            audioSource = streamUrl

            emit(
                eventType = "audio_play",
                payload = basePayload() + mapOf(
                    "path" to currentPath,
                    "depth" to depthFromPath(currentPath),
                    "duration_sec" to "0",
                    "stream_url" to (streamUrl ?: "")
                )
            )
            return
        }

        // Any call that is not "playing" stops the timer and emits audio_stop. It does nothing if
        // no audio was started.
        flushAudio()
    }

    @Synchronized
    fun onVideoPlaybackChanged(isPlaying: Boolean, streamUrl: String?) {
        startSessionIfNeeded()

        if (isPlaying) {
            // Same rules as audio: a repeated start is ignored, and a stop without a start does
            // nothing.
            if (videoStartedAtMs != null) return
            videoStartedAtMs = System.currentTimeMillis()
            videoSource = streamUrl

            emit(
                eventType = "video_play",
                payload = basePayload() + mapOf(
                    "path" to currentPath,
                    "depth" to depthFromPath(currentPath),
                    "duration_sec" to "0",
                    "stream_url" to (streamUrl ?: "")
                )
            )
            return
        }

        flushVideo()
    }

    @Synchronized
    private fun flushCurrentPage() {
        if (currentPathStartedAtMs <= 0L) return
        val now = System.currentTimeMillis()
        val duration = ((now - currentPathStartedAtMs).coerceAtLeast(0L) / 1000L).toString()

        emit(
            eventType = "page_duration",
            payload = basePayload() + mapOf(
                "path" to currentPath,
                "depth" to depthFromPath(currentPath),
                "duration_sec" to duration
            )
        )

        // The start is reset to now, not to 0, so the next flush reports only the time since this
        // one.
        currentPathStartedAtMs = now
    }

    @Synchronized
    private fun flushModal() {
        // With no modal showing there is nothing to report.
        val path = modalPath ?: return
        if (modalPathStartedAtMs <= 0L) return
        val now = System.currentTimeMillis()
        val duration = ((now - modalPathStartedAtMs).coerceAtLeast(0L) / 1000L).toString()

        emit(
            eventType = "page_duration",
            payload = basePayload() + mapOf(
                "path" to path,
                "depth" to depthFromPath(path),
                "duration_sec" to duration
            )
        )

        modalPathStartedAtMs = now
    }

    @Synchronized
    private fun flushAudio() {
        val started = audioStartedAtMs ?: return
        val duration = ((System.currentTimeMillis() - started).coerceAtLeast(0L) / 1000L).toString()

        emit(
            eventType = "audio_stop",
            payload = basePayload() + mapOf(
                "path" to currentPath,
                "depth" to depthFromPath(currentPath),
                "duration_sec" to duration,
                "stream_url" to (audioSource ?: "")
            )
        )

        // Clearing the start lets the next "playing" call begin a new timer.
        audioStartedAtMs = null
        audioSource = null
    }

    @Synchronized
    private fun flushVideo() {
        val started = videoStartedAtMs ?: return
        val duration = ((System.currentTimeMillis() - started).coerceAtLeast(0L) / 1000L).toString()

        emit(
            eventType = "video_stop",
            payload = basePayload() + mapOf(
                "path" to currentPath,
                "depth" to depthFromPath(currentPath),
                "duration_sec" to duration,
                "stream_url" to (videoSource ?: "")
            )
        )

        videoStartedAtMs = null
        videoSource = null
    }

    private fun emit(eventType: String, payload: Map<String, String>) {
        val happenedAt = utcFormat.format(Date())
        // emit returns without waiting for the send. Each send runs in its own coroutine on the IO
        // pool, and this code does not fix the order in which they are delivered.
        scope.launch {
            repository.sendAnalyticsEvent(
                eventType,
                appContext,
                payload,
                "android_automotive"
            )
        }
        Timber.d("AnalyticsTracker: queued event=%s happenedAt=%s", eventType, happenedAt)
    }

    private fun basePayload(): Map<String, String> {
        // Read when each event is built, so every event carries the current sessionId. Package
        // info is looked up again on every call.
        return mapOf(
            "session_id" to sessionId,
            "device_family" to "android_automotive",
            "app_version" to getAppVersion(),
            "app_build" to getAppBuild()
        )
    }

    private fun normalizePath(raw: String): String {
        val path = raw.trim()
        if (path.isEmpty()) return "/home"
        // For example, " settings/audio " becomes "/settings/audio", and a blank string becomes
        // "/home".
        return if (path.startsWith("/")) path else "/$path"
    }

    private fun depthFromPath(path: String): String {
        // Counts the non-blank segments: "/settings/audio" splits into "", "settings" and "audio",
        // which gives 2. "/home" gives 1, "/" gives 0, and a doubled slash adds nothing.
        val depth = path.split('/').filter { it.isNotBlank() }.size
        return depth.toString()
    }

    private fun getAppVersion(): String {
        // Gives "" when the lookup throws or versionName is null.
        return runCatching {
            appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName ?: ""
        }.getOrDefault("")
    }

    private fun getAppBuild(): String {
        return runCatching {
            val info = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
            // longVersionCode exists only from API 28 (P) on; older devices use versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.longVersionCode.toString()
            } else {
                info.versionCode.toString()
            }
        }.getOrDefault("")
    }

    companion object {
        @Volatile
        private var instance: AnalyticsTracker? = null

        fun getInstance(context: Context): AnalyticsTracker {
            // This fast path skips the lock once the instance exists, and @Volatile makes that
            // instance visible to all threads.
            val cached = instance
            if (cached != null) return cached

            return synchronized(this) {
                // Checking again inside the lock stops two threads from each creating an instance.
                // Only the application context is stored, never the caller's context.
                instance ?: AnalyticsTracker(
                    appContext = context.applicationContext,
                    repository = RadioAppsRepository()
                ).also {
                    instance = it
                }
            }
        }
    }
}
