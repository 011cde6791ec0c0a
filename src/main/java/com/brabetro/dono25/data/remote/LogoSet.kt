/*
 * Moshi model pairing an optional light and an optional dark logo asset.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LogoSet(val light: MediaAsset? = null, val dark: MediaAsset? = null)
