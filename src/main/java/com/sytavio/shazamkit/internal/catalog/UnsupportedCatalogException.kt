/*
 * Thrown by CatalogBasedMatcherProvider when a catalog's type has no matcher.
 */
package com.sytavio.shazamkit.internal.catalog

internal class UnsupportedCatalogException(message: String) : Exception(message)
