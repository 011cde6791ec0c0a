package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

/**
 * Respuesta del endpoint de registro de dispositivo.
 */
@JsonClass(generateAdapter = true)
data class RegisterDeviceResponse(
    val ok: Boolean? = null,
    val installation_id: String? = null,
    val platform: String? = null,
    val device_family: String? = null,
    val ts_utc: String? = null
)
