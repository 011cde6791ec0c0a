/*
 * Moshi model of a token reply with issue, expiry and lifetime values; absent fields decode as
 * null.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShazamTokenResponse(
    val token: String? = null,
    val issued_at: Long? = null,
    val expires_at: Long? = null,
    val ttl_seconds: Long? = null
)
