/*
 * Top-level app metadata response. Every field defaults to null, so absent keys still parse, and
 * the update time comes as both text and a number.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppLiteResponse(
    val updated_at: String? = null,
    val updated_at_ts: Long? = null,
    val app: AppDescriptor? = null,
    val contact: ContactInfo? = null,
    val mobile_apps: MobileApps? = null,
    // Camel-case key, unlike AppDescriptor's enable_proxy_fallback
    @Json(name = "enableProxyFallback")
    val enableProxyFallback: Boolean? = null
)
