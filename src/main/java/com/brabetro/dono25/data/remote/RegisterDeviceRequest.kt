package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

/**
 * Body enviado a POST /wp-json/radioapps/v3/device/register
 */
@JsonClass(generateAdapter = true)
data class RegisterDeviceRequest(
    val platform: String,
    val installation_id: String,          // Identificador de la instalación
    val device_token: String,             // Token de notificaciones push
    val device_family: String,
    val in_vehicle_mode: String? = null,  // Opcional

    // --- Opcionales ---------------------------------------------------------
    val os_name: String? = null,
    val os_version: String? = null,
    val app_version: String? = null,
    val app_build: String? = null,
    val device_model: String? = null,
    val locale: String? = null,
    val timezone: String? = null
)
