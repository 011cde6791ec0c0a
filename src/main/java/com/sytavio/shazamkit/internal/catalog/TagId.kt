package com.sytavio.shazamkit.internal.catalog

import java.util.UUID

/**
 * Identifies a tag in a catalog
 */
internal data class TagId(val value: UUID)
