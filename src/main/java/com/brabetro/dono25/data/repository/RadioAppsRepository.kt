/*
 * Wraps a v2 radio API client in suspend methods that forward each call and return its result
 * unchanged, logging the call and whether data came back. It also builds device-registration and
 * analytics requests from an Android Context, filling in installation id, device family, vehicle
 * mode, app version, build, locale and timezone through private helpers. chooseLiveUrl picks a
 * playable live-stream link from a live-status response, trying the platform flagged as live
 * first. The only state is the api client, which defaults to NetworkModule.api, so calls do not
 * depend on each other or on call order.
 */
package com.brabetro.dono25.data.repository

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import com.brabetro.dono25.data.remote.AnalyticsEventRequest
import com.brabetro.dono25.data.remote.AppLiteResponse
import com.brabetro.dono25.data.remote.AudioStreamsResponse
import com.brabetro.dono25.data.remote.BootstrapResponse
import com.brabetro.dono25.data.remote.HostDetailResponse
import com.brabetro.dono25.data.remote.HostsIndexResponse
import com.brabetro.dono25.data.remote.LiveStatusResponse
import com.brabetro.dono25.data.remote.NetworkModule
import com.brabetro.dono25.data.remote.PageDetailResponse
import com.brabetro.dono25.data.remote.PagesIndexResponse
import com.brabetro.dono25.data.remote.RadioAppsApiV2
import com.brabetro.dono25.data.remote.RegisterDeviceRequest
import com.brabetro.dono25.data.remote.ScheduleDayResponse
import com.brabetro.dono25.data.remote.ScheduleDaysResponse
import com.brabetro.dono25.data.remote.SocialLinksResponse
import com.brabetro.dono25.data.remote.UpdatesResponse
import com.brabetro.dono25.data.remote.VideoStreamsResponse
import timber.log.Timber
import java.util.Locale
import java.util.TimeZone

/**
 * Thin access-layer for v2 radio apps API.
 */
class RadioAppsRepository(
    private val api: RadioAppsApiV2 = NetworkModule.api
) {

    /**
     * Like every read method down to getLiveStatus, this returns the api result as is, so null
     * passes straight to the caller and exceptions from the api are not caught here; the second
     * log line records only whether a result arrived.
     */
    suspend fun bootstrap(lang: String): BootstrapResponse? {
        Timber.d("RadioAppsRepository: bootstrap(lang=%s)", lang)
        val response = api.getBootstrap(lang)
        Timber.d("RadioAppsRepository: bootstrap -> %s", response != null)
        return response
    }

    suspend fun updates(sinceTs: Long): UpdatesResponse? {
        Timber.d("RadioAppsRepository: updates(sinceTs=%d)", sinceTs)
        val response = api.getUpdates(sinceTs)
        Timber.d("RadioAppsRepository: updates -> %s", response != null)
        return response
    }

    suspend fun getAppLite(lang: String): AppLiteResponse? {
        Timber.d("RadioAppsRepository: getAppLite(lang=%s)", lang)
        val response = api.getAppLite(lang)
        Timber.d("RadioAppsRepository: getAppLite -> %s", response != null)
        return response
    }

    suspend fun getAudioStreams(): AudioStreamsResponse? {
        Timber.d("RadioAppsRepository: getAudioStreams")
        val response = api.getAudioStreams()
        Timber.d("RadioAppsRepository: getAudioStreams -> %s", response != null)
        return response
    }

    suspend fun getSocialLinks(): SocialLinksResponse? {
        Timber.d("RadioAppsRepository: getSocialLinks")
        val response = api.getSocialLinks()
        Timber.d("RadioAppsRepository: getSocialLinks -> %s", response != null)
        return response
    }

    suspend fun getVideoStreams(lang: String): VideoStreamsResponse? {
        Timber.d("RadioAppsRepository: getVideoStreams(lang=%s)", lang)
        val response = api.getVideoStreams(lang)
        Timber.d("RadioAppsRepository: getVideoStreams -> %s", response != null)
        return response
    }

    /**
     * page and perPage are forwarded without range checks, so any paging rules are the server's.
     */
    suspend fun getPagesIndex(page: Int, perPage: Int, lang: String): PagesIndexResponse? {
        Timber.d("RadioAppsRepository: getPagesIndex(page=%d, perPage=%d, lang=%s)", page, perPage, lang)
        val response = api.getPagesIndex(page, perPage, lang)
        Timber.d("RadioAppsRepository: getPagesIndex -> %s", response != null)
        return response
    }

    suspend fun getPageBySlug(slug: String, lang: String): PageDetailResponse? {
        Timber.d("RadioAppsRepository: getPageBySlug(slug=%s, lang=%s)", slug, lang)
        val response = api.getPageBySlug(slug, lang)
        // The log checks the nested page, so a non-null response with a null page logs false but
        // is still returned.
        Timber.d("RadioAppsRepository: getPageBySlug -> %s", response?.page != null)
        return response
    }

    suspend fun getScheduleDays(): ScheduleDaysResponse? {
        Timber.d("RadioAppsRepository: getScheduleDays")
        val response = api.getScheduleDays()
        Timber.d("RadioAppsRepository: getScheduleDays -> %s", response != null)
        return response
    }

    suspend fun getScheduleDay(day: String, lang: String): ScheduleDayResponse? {
        Timber.d("RadioAppsRepository: getScheduleDay(day=%s, lang=%s)", day, lang)
        val response = api.getScheduleDay(day, lang)
        Timber.d("RadioAppsRepository: getScheduleDay -> %s", response != null)
        return response
    }

    suspend fun getHostBySlug(slug: String, lang: String): HostDetailResponse? {
        Timber.d("RadioAppsRepository: getHostBySlug(slug=%s, lang=%s)", slug, lang)
        val response = api.getHostBySlug(slug, lang)
        // As with pages, presence is judged on the nested host, while the whole response is
        // returned regardless.
        Timber.d("RadioAppsRepository: getHostBySlug -> %s", response?.host != null)
        return response
    }

    suspend fun getHostsIndex(
        page: Int,
        perPage: Int,
        lang: String,
    ): HostsIndexResponse? {
        Timber.d("RadioAppsRepository: getHostsIndex(page=%d, perPage=%d, lang=%s)", page, perPage, lang)
        val response = api.getHostsIndex(page, perPage, lang)
        Timber.d("RadioAppsRepository: getHostsIndex -> %s", response != null)
        return response
    }

    suspend fun getLiveStatus(forceRefresh: Boolean = false): LiveStatusResponse? {
        Timber.d("RadioAppsRepository: getLiveStatus(forceRefresh=%s)", forceRefresh)
        val response = api.getLiveStatus()
        Timber.d("RadioAppsRepository: getLiveStatus -> %s", response != null)
        return response
    }

    /**
     * Sends device registration and push token to backend.
     * Returns true when backend accepted the registration.
     */
    suspend fun registerPushToken(token: String, context: Context): Boolean {
        // A blank token returns false before any Context lookup or network call is made.
        if (token.isBlank()) {
            Timber.w("RadioAppsRepository: registerPushToken skipped - blank token")
            return false
        }

        Timber.d("RadioAppsRepository: registerPushToken")

        // Family and vehicle mode use different labels for the same car-mode check: a car UI mode
        // yields "android_automotive" as family but "android_auto" as vehicle mode.
        val request = RegisterDeviceRequest(
            platform = "android",
            installation_id = getInstallationId(context),
            device_token = token,
            device_family = detectAndroidDeviceFamily(context),
            in_vehicle_mode = detectVehicleMode(context),
            os_name = "android",
            os_version = Build.VERSION.RELEASE ?: "",
            app_version = getAppVersion(context),
            app_build = getAppBuild(context),
            device_model = Build.MODEL ?: "",
            locale = Locale.getDefault().toLanguageTag(),
            timezone = TimeZone.getDefault().id
        )

        // Unlike sendAnalyticsEvent, exceptions from registerDevice propagate to the caller; a
        // null response or any ok other than true gives false.
        val response = api.registerDevice(request)
        Timber.d("RadioAppsRepository: registerPushToken -> %s", response)
        return response?.ok == true
    }

    suspend fun sendAnalyticsEvent(
        eventType: String,
        context: Context,
        payload: Map<String, Any?> = emptyMap(),
        platform: String = "android_automotive"
    ): Boolean {
        // Blank event types are dropped without building a request or touching the network.
        if (eventType.isBlank()) return false

        // Event types are trimmed and lowercased with Locale.US so the result does not vary with
        // device language: " Play_Start " becomes "play_start". Null payload values are removed
        // and the rest stringified, so {"n": 3, "x": null} is sent as {"n": "3"}.
        val request = AnalyticsEventRequest(
            platform = platform,
            installation_id = getInstallationId(context),
            event_type = eventType.trim().lowercase(Locale.US),
            payload = payload
                .filterValues { it != null }
                .mapValues { it.value.toString() }
        )

        // Any Throwable from the call is logged and turned into false, so analytics failures never
        // reach the caller.
        return try {
            val response = api.sendAnalyticsEvent(request)
            val success = response?.ok == true
            if (!success) {
                Timber.w("RadioAppsRepository: sendAnalyticsEvent returned not-ok for event=%s", eventType)
            }
            success
        } catch (t: Throwable) {
            Timber.w(t, "RadioAppsRepository: sendAnalyticsEvent failed for event=%s", eventType)
            false
        }
    }

    /**
     * Uses ANDROID_ID when present and non-blank; otherwise falls back to "android-" plus the hash
     * of Build.FINGERPRINT, which depends only on the build, and gives e.g. "android--42" for a
     * negative hash.
     */
    private fun getInstallationId(context: Context): String {
        return Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )?.takeIf { it.isNotBlank() } ?: "android-${Build.FINGERPRINT.hashCode()}"
    }

    private fun detectAndroidDeviceFamily(context: Context): String {
        val config = context.resources.configuration
        // uiMode also carries night-mode bits, so it is masked down to the type bits before
        // comparing with the car type.
        val isCar = (config.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_CAR
        if (isCar) {
            return "android_automotive"
        }

        // runCatching turns any exception from the feature query into false, letting detection
        // fall through to the screen-size check.
        val hasAutomotive = runCatching {
            context.packageManager.hasSystemFeature("android.hardware.type.automotive")
        }.getOrDefault(false)
        if (hasAutomotive) {
            return "android_automotive"
        }

        // Tablets are screens whose smallest width is at least 600dp: 600 gives "android_tablet",
        // 599 gives "android_phone".
        val smallestWidthDp = config.smallestScreenWidthDp
        return if (smallestWidthDp >= 600) "android_tablet" else "android_phone"
    }

    /**
     * Returns "android_auto" for a car UI mode, "android_automotive" when the automotive system
     * feature is present, and "none" otherwise; the UI-mode check runs first, so it wins when both
     * apply.
     */
    private fun detectVehicleMode(context: Context): String {
        val isCar = (context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
                Configuration.UI_MODE_TYPE_CAR
        if (isCar) return "android_auto"

        val hasAutomotive = runCatching {
            context.packageManager.hasSystemFeature("android.hardware.type.automotive")
        }.getOrDefault(false)

        return if (hasAutomotive) "android_automotive" else "none"
    }

    /**
     * A null versionName or any lookup failure yields an empty string rather than an error.
     */
    private fun getAppVersion(context: Context): String {
        return runCatching {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            info.versionName ?: ""
        }.getOrDefault("")
    }

    private fun getAppBuild(context: Context): String {
        return runCatching {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists from API 28 (P); older devices fall back to the int
            // versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.longVersionCode.toString()
            } else {
                @Suppress("DEPRECATION")
                info.versionCode.toString()
            }
        }.getOrDefault("")
    }

    /**
     * Order of preference is external_url, then embed_url, then an embed link built from video_id;
     * blank strings count as absent, and null comes back when none is usable.
     */
    private fun chooseLiveUrlYoutube(response: LiveStatusResponse): String? {
        val youtube = response.youtube ?: return null
        val embedded = youtube.external_url?.takeIf { it.isNotBlank() }
            ?: youtube.embed_url?.takeIf { it.isNotBlank() }
        if (embedded != null) {
            return embedded
        }
        val videoId = youtube.video_id?.takeIf { it.isNotBlank() }
        if (videoId != null) {
            return "https://www.youtube.com/embed/${videoId}"
        }
        return null
    }

    /**
     * For VK the embed link is tried before the external link, the reverse of the YouTube order.
     */
    private fun chooseLiveUrlVk(response: LiveStatusResponse): String? {
        val vk = response.vk ?: return null
        val embedded = vk.embed_url?.takeIf { it.isNotBlank() }
        if (embedded != null) return embedded
        return vk.external_url?.takeIf { it.isNotBlank() }
    }

    /**
     * A null status gives null. When youtube.is_live is true, YouTube is tried first with VK as
     * fallback; otherwise VK is tried first, so a URL can still come back when nothing is flagged
     * live. For example, is_live false with only a YouTube video_id "abc" returns the YouTube
     * embed link for "abc".
     */
    fun chooseLiveUrl(liveStatus: LiveStatusResponse?): String? {
        if (liveStatus == null) return null
        val youtubeLive = liveStatus.youtube?.is_live == true
        if (youtubeLive) {
            return chooseLiveUrlYoutube(liveStatus) ?: chooseLiveUrlVk(liveStatus)
        }
        return chooseLiveUrlVk(liveStatus) ?: chooseLiveUrlYoutube(liveStatus)
    }
}
