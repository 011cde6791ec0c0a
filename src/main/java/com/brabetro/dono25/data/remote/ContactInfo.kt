/*
 * Moshi model of contact details; each missing JSON field becomes null.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContactInfo(
    val email: String? = null,
    val phone: String? = null,
    val address: String? = null
)
