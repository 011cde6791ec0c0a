/*
 * Moshi model grouping optional iOS and Android store entries.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MobileApps(
    val ios: MobileAppPlatform? = null,
    val android: MobileAppPlatform? = null,
)
