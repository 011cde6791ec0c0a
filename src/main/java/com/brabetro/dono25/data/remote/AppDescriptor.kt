package com.brabetro.dono25.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * All fields default to null, so any subset of keys parses. Welcome goes through the
 * StringOrI18nMap adapter, which must run before this class's generated adapter.
 */
@JsonClass(generateAdapter = true)
data class AppDescriptor(
    val title: String? = null,
    val tagline: String? = null,
    val description: String? = null,
    // Can be a plain string (single language) or an object keyed by lang code. We normalize to a String.
    @StringOrI18nMap val welcome: String? = null,
    val logos: LogoSet? = null,
    // Switch for the proxy fallback; absent when the backend does not send it.
    @Json(name = "enable_proxy_fallback")
    val enableProxyFallback: Boolean? = null
)
