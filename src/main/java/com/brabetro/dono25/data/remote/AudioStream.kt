/*
 * One audio stream entry, where label, url and quality may each be absent.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AudioStream(
    val label: String? = null,
    val url: String? = null,
    val quality: String? = null
)
