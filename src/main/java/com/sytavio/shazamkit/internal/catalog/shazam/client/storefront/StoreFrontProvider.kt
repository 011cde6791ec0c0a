/*
 * Supplies the storefront whose id fills the match route.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront

internal interface StoreFrontProvider {
    fun provideStoreFront(): StoreFront
}
