/*
 * Declares the suspend calls of the remote API: app setup, updates since a timestamp, live status,
 * audio and video streams, schedule, hosts, pages, a Shazam token, social links, device
 * registration and analytics events. Every call returns a nullable response, so callers must
 * handle null. Hosts and pages are listed page by page through page and perPage, and fetched one
 * at a time by slug. Several calls also take a lang code.
 */
package com.brabetro.dono25.data.remote

interface RadioAppsApiV2 {
    suspend fun getAppLite(
        lang: String
    ): AppLiteResponse?

    suspend fun getBootstrap(
        lang: String
    ): BootstrapResponse?

    suspend fun getUpdates(
        sinceTs: Long
    ): UpdatesResponse?

    suspend fun getLiveStatus(): LiveStatusResponse?

    suspend fun getAudioStreams(): AudioStreamsResponse?

    suspend fun getVideoStreams(
        lang: String
    ): VideoStreamsResponse?

    suspend fun getScheduleDays(): ScheduleDaysResponse?

    suspend fun getScheduleDay(
        day: String,
        lang: String
    ): ScheduleDayResponse?

    suspend fun getHostsIndex(
        page: Int,
        perPage: Int,
        lang: String
    ): HostsIndexResponse?

    suspend fun getHostBySlug(
        slug: String,
        lang: String
    ): HostDetailResponse?

    suspend fun getPagesIndex(
        page: Int,
        perPage: Int,
        lang: String
    ): PagesIndexResponse?

    suspend fun getPageBySlug(
        slug: String,
        lang: String
    ): PageDetailResponse?

    suspend fun getShazamToken(): ShazamTokenResponse?

    suspend fun getSocialLinks(): SocialLinksResponse?

    suspend fun registerDevice(request: RegisterDeviceRequest): RegisterDeviceResponse?

    suspend fun sendAnalyticsEvent(request: AnalyticsEventRequest): AnalyticsEventResponse?
}
