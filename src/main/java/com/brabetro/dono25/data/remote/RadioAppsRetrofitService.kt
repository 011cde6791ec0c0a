/*
 * Declares the Retrofit contract for the app's remote API, grouped into config, streams, schedule,
 * hosts, pages, analytics and device registration. Each suspend method maps to one HTTP GET or
 * POST, and every method sends the API key in the x-radioapps-key header. Results come back as a
 * Retrofit Response wrapper, so an HTTP error status arrives as a non-successful Response rather
 * than an exception, while network failures still throw. Most content endpoints take a lang query
 * parameter, list endpoints page with page and per_page, and detail lookups place the slug or day
 * in the URL path.
 */
package com.brabetro.dono25.data.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths begin with a slash, so Retrofit resolves them from the host root and drops any path
 * segment in the configured base URL.
 */
interface RadioAppsRetrofitService {

    // 🔹 CONFIG
    @GET("/wp-json/radioapps/v3/mobile/bootstrap")
    suspend fun getBootstrap(
        @Header("x-radioapps-key") apiKey: String,
        @Query("lang") lang: String
    ): Response<BootstrapResponse>

    @GET("/wp-json/radioapps/v3/mobile/app-lite")
    suspend fun getAppLite(
        @Header("x-radioapps-key") apiKey: String,
        @Query("lang") lang: String
    ): Response<AppLiteResponse>

    @GET("/wp-json/radioapps/v3/mobile/live-status")
    suspend fun getLiveStatus(
        @Header("x-radioapps-key") apiKey: String
    ): Response<LiveStatusResponse>

    /**
     * sinceTs is sent as the since_ts query value, so the server can limit what it returns to
     * changes after that timestamp.
     */
    @GET("/wp-json/radioapps/v3/mobile/updates")
    suspend fun getUpdates(
        @Header("x-radioapps-key") apiKey: String,
        @Query("since_ts") sinceTs: Long
    ): Response<UpdatesResponse>

    @GET("/wp-json/radioapps/v3/mobile/social-links")
    suspend fun getSocialLinks(
        @Header("x-radioapps-key") apiKey: String
    ): Response<SocialLinksResponse>

    /**
     * Uses a separate radioapps-shazam/v1 namespace on the same host, but the same key header as
     * the other calls.
     */
    @GET("/wp-json/radioapps-shazam/v1/token")
    suspend fun getShazamToken(
        @Header("x-radioapps-key") apiKey: String
    ): Response<ShazamTokenResponse>

    // 🔹 STREAMS
    @GET("/wp-json/radioapps/v3/mobile/audio-streams")
    suspend fun getAudioStreams(
        @Header("x-radioapps-key") apiKey: String
    ): Response<AudioStreamsResponse>

    @GET("/wp-json/radioapps/v3/mobile/video-streams")
    suspend fun getVideoStreams(
        @Header("x-radioapps-key") apiKey: String,
        @Query("lang") lang: String
    ): Response<VideoStreamsResponse>

    // 🔹 SCHEDULE
    @GET("/wp-json/radioapps/v3/mobile/schedule/days")
    suspend fun getScheduleDays(
        @Header("x-radioapps-key") apiKey: String
    ): Response<ScheduleDaysResponse>

    /**
     * Retrofit URL-encodes day before inserting it as a path segment.
     */
    @GET("/wp-json/radioapps/v3/mobile/schedule/day/{day}")
    suspend fun getScheduleDay(
        @Header("x-radioapps-key") apiKey: String,
        @Path("day") day: String,
        @Query("lang") lang: String
    ): Response<ScheduleDayResponse>

    // 🔹 HOSTS
    @GET("/wp-json/radioapps/v3/mobile/hosts")
    suspend fun getHostsIndex(
        @Header("x-radioapps-key") apiKey: String,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int,
        @Query("lang") lang: String
    ): Response<HostsIndexResponse>

    /**
     * slug is URL-encoded into the path.
     */
    @GET("/wp-json/radioapps/v3/mobile/hosts/{slug}")
    suspend fun getHostBySlug(
        @Header("x-radioapps-key") apiKey: String,
        @Path("slug") slug: String,
        @Query("lang") lang: String
    ): Response<HostDetailResponse>

    // 🔹 PAGES
    @GET("/wp-json/radioapps/v3/mobile/pages")
    suspend fun getPagesIndex(
        @Header("x-radioapps-key") apiKey: String,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int,
        @Query("lang") lang: String
    ): Response<PagesIndexResponse>

    @GET("/wp-json/radioapps/v3/mobile/pages/{slug}")
    suspend fun getPageBySlug(
        @Header("x-radioapps-key") apiKey: String,
        @Path("slug") slug: String,
        @Query("lang") lang: String
    ): Response<PageDetailResponse>
    /**
     * The request body is serialized by whatever converter the Retrofit instance is built with.
     */
    @POST("/wp-json/radioapps/v3/analytics/event")
    suspend fun sendAnalyticsEvent(
        @Header("x-radioapps-key") apiKey: String,
        @Body body: AnalyticsEventRequest
    ): Response<AnalyticsEventResponse>

    /**
     * Sends registration fields such as installation_id and device_token as the POST body.
     */
    @POST("/wp-json/radioapps/v3/device/register")
    suspend fun registerDevice(
        @Header("x-radioapps-key") apiKey: String,
        @Body body: RegisterDeviceRequest
    ): Response<RegisterDeviceResponse>
}
