/*
 * Holds one social link's label, URL, icon URL and local icon path; each defaults to null.
 */
package com.brabetro.dono25.data.local

data class CachedSocialLink(
    val label: String? = null,
    val url: String? = null,
    val iconUrl: String? = null,
    val localIconPath: String? = null
)
