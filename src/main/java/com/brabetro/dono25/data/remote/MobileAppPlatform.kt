/*
 * Moshi model holding one platform's optional store URL.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobileAppPlatform(val store_url: String? = null)
