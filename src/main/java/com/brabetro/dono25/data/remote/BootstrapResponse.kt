package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

/**
 * Bootstrap payload returned by the backend.
 */
@JsonClass(generateAdapter = true)
data class BootstrapResponse(
    val updated_at: String? = null,
    val updated_at_ts: Long? = null,
    val app: AppDescriptor? = null,
    val contact: ContactInfo? = null,
    val resources: Map<String, String>? = null
)
