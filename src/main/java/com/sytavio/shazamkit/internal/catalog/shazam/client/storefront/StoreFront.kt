package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront

/**
 * The storefront segment of the match route: a country code, or "-" when none is known.
 */
internal data class StoreFront(val id: String)
