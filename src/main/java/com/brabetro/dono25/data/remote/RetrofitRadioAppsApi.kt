/*
 * Implements the RadioAppsApiV2 calls on top of a Retrofit service, turning each Response into a
 * nullable body. Most reads and device registration go through one helper. It tries the provider
 * key first and retries once with a second key after an HTTP 403. Analytics events instead walk an
 * ordered, de-duplicated list of up to three keys chosen by the request's platform. The Shazam
 * token call uses one key with no retry, and it is the only call whose exceptions are not caught
 * and turned into null.
 */
package com.brabetro.dono25.data.remote

import retrofit2.Response
import timber.log.Timber

/**
 * RadioApps 2.0 Retrofit 实现。
 *
 * key 选择：
 * - 先用主 key 请求；若返回 403 且 fallback key 与主 key 不同，再用 fallback key 重试一次。
 * - 分析事件会依次尝试各个 key，直到有一个成功。
 */
class RetrofitRadioAppsApi(
    private val service: RadioAppsRetrofitService
) : RadioAppsApiV2 {

    /**
     * Read from RadioAppsApiKeyProvider on every call, so each request uses whatever key the
     * provider returns at that moment.
     */
    private fun primaryKey(): String =
        RadioAppsApiKeyProvider.get()

    private fun fallbackKey(): String =
        "YOUR_ANDROID_API_KEY"

    private fun automotiveKey(): String =
        "YOUR_ANDROID_AUTOMOTIVE_API_KEY"

    /**
     * The name is used only in log messages. A null result covers both failure and a 2xx response
     * with an empty body, so callers cannot tell the two apart.
     */
    private suspend fun <T> callWithKeyFallback(
        name: String,
        block: suspend (String) -> Response<T>
    ): T? {
        val primary = primaryKey()
        // Any exception thrown by the block (network, parsing) ends the call with null at once.
        // Only an HTTP 403 status leads to the fallback attempt.
        val first = try {
            block(primary)
        } catch (t: Throwable) {
            Timber.w(t, "%s failed (primary)", name)
            return null
        }

        if (first.isSuccessful) return first.body()

        val code = first.code()
        // The error body is read inside runCatching, so a failure while reading it cannot replace
        // the status code being handled. The text is used only for logging.
        val err = runCatching { first.errorBody()?.string() }.getOrNull()
        Timber.w("%s non-2xx (primary) code=%d body=%s", name, code, err)

        // 仅在 403 且 fallback key 与主 key 不同时重试。
        if (code != 403) return null
        val second = fallbackKey()
        // With equal keys a retry would send the same request again, so the call gives up here.
        if (primary == second) return null

        Timber.w("%s retrying with fallback android key after 403", name)
        val retry = try {
            block(second)
        } catch (t: Throwable) {
            Timber.w(t, "%s failed (fallback)", name)
            return null
        }

        if (retry.isSuccessful) return retry.body()

        val retryErr = runCatching { retry.errorBody()?.string() }.getOrNull()
        Timber.w("%s non-2xx (fallback) code=%d body=%s", name, retry.code(), retryErr)
        return null
    }

    override suspend fun getBootstrap(lang: String): BootstrapResponse? =
        callWithKeyFallback("getBootstrap") { key -> service.getBootstrap(key, lang = lang) }

    override suspend fun getUpdates(sinceTs: Long): UpdatesResponse? =
        callWithKeyFallback("getUpdates") { key -> service.getUpdates(key, sinceTs = sinceTs) }

    override suspend fun getAppLite(lang: String): AppLiteResponse? =
        callWithKeyFallback("getAppLite") { key -> service.getAppLite(key, lang = lang) }

    override suspend fun getAudioStreams(): AudioStreamsResponse? =
        callWithKeyFallback("getAudioStreams") { key -> service.getAudioStreams(key) }

    override suspend fun getSocialLinks(): SocialLinksResponse? =
        callWithKeyFallback("getSocialLinks") { key -> service.getSocialLinks(key) }

    override suspend fun getVideoStreams(lang: String): VideoStreamsResponse? =
        callWithKeyFallback("getVideoStreams") { key -> service.getVideoStreams(key, lang = lang) }

    override suspend fun getPagesIndex(page: Int, perPage: Int, lang: String): PagesIndexResponse? =
        callWithKeyFallback("getPagesIndex") { key -> service.getPagesIndex(key, page = page, perPage = perPage, lang = lang) }

    override suspend fun getPageBySlug(slug: String, lang: String): PageDetailResponse? =
        callWithKeyFallback("getPageBySlug") { key -> service.getPageBySlug(key, slug = slug, lang = lang) }

    override suspend fun getHostsIndex(page: Int, perPage: Int, lang: String): HostsIndexResponse? =
        callWithKeyFallback("getHostsIndex") { key -> service.getHostsIndex(key, page = page, perPage = perPage, lang = lang) }

    override suspend fun getHostBySlug(slug: String, lang: String): HostDetailResponse? =
        callWithKeyFallback("getHostBySlug") { key -> service.getHostBySlug(key, slug = slug, lang = lang) }

    override suspend fun getScheduleDays(): ScheduleDaysResponse? =
        callWithKeyFallback("getScheduleDays") { key -> service.getScheduleDays(key) }

    override suspend fun getScheduleDay(day: String, lang: String): ScheduleDayResponse? =
        callWithKeyFallback("getScheduleDay") { key -> service.getScheduleDay(key, day = day, lang = lang) }

    override suspend fun getLiveStatus(): LiveStatusResponse? =
        callWithKeyFallback("getLiveStatus") { key -> service.getLiveStatus(key) }

    override suspend fun registerDevice(request: RegisterDeviceRequest): RegisterDeviceResponse? =
        callWithKeyFallback("registerDevice") { key -> service.registerDevice(key, request) }

    override suspend fun sendAnalyticsEvent(request: AnalyticsEventRequest): AnalyticsEventResponse? {
        // The platform match ignores case. For example, "Android_Automotive" gives the order
        // automotive, fallback, primary, while any other platform gives fallback, primary,
        // automotive.
        val isAutomotive = request.platform.equals("android_automotive", ignoreCase = true)
        val keys = if (isAutomotive) {
            listOf(automotiveKey(), fallbackKey(), primaryKey())
        } else {
            listOf(fallbackKey(), primaryKey(), automotiveKey())
        }.distinct()

        // Unlike callWithKeyFallback, any non-2xx status and any exception move on to the next
        // key. Null is returned only after every candidate has failed. The logged index is the
        // key's position in the list, not the key itself.
        for ((index, key) in keys.withIndex()) {
            val resp = try {
                service.sendAnalyticsEvent(key, request)
            } catch (t: Throwable) {
                Timber.w(t, "sendAnalyticsEvent failed (candidate %d)", index)
                continue
            }
            // 第一个成功响应即返回，即使 body 为空。
            if (resp.isSuccessful) return resp.body()
            val err = runCatching { resp.errorBody()?.string() }.getOrNull()
            Timber.w("sendAnalyticsEvent non-2xx (candidate %d) code=%d body=%s", index, resp.code(), err)
        }
        return null
    }

    override suspend fun getShazamToken(): ShazamTokenResponse? {
        // 使用 fallback android key。
        val key = fallbackKey()
        // This call is not wrapped in try, so an exception from the service reaches the caller
        // instead of becoming null.
        val resp = service.getShazamToken(key)
        if (!resp.isSuccessful) {
            Timber.w("getShazamToken failed code=%d", resp.code())
            return null
        }
        return resp.body()
    }
}
