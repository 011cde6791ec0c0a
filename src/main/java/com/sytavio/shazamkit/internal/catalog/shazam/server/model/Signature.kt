package com.sytavio.shazamkit.internal.catalog.shazam.server.model

/**
 * The query signature as a data URI: data:audio/vnd.shazam.sig;base64,… on one line.
 */
internal data class Signature(val uri: String)
