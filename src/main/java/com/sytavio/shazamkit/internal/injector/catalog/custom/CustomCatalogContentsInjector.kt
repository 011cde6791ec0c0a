/*
 * Each call returns a new map-based contents instance; no instance is shared between calls.
 */
package com.sytavio.shazamkit.internal.injector.catalog.custom

import com.sytavio.shazamkit.internal.catalog.custom.CustomCatalogContents
import com.sytavio.shazamkit.internal.catalog.custom.MapBasedCustomCatalogContents

internal object CustomCatalogContentsInjector {
    fun customCatalogContents(): CustomCatalogContents = MapBasedCustomCatalogContents()
}
