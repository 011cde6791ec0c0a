package com.sytavio.shazamkit.internal.catalog.custom.model

/**
 * The id of a custom catalog entry, shared by its signatures and media items.
 */
internal data class Id(val value: String)
