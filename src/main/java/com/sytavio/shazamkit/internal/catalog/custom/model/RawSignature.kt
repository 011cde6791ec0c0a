package com.sytavio.shazamkit.internal.catalog.custom.model

/**
 * A reference signature's data representation as read from catalog data. Compared by identity,
 * so two entries with equal bytes stay two signatures.
 */
internal class RawSignature(val data: ByteArray)
