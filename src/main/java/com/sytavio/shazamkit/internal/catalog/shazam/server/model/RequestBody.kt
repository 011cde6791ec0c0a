package com.sytavio.shazamkit.internal.catalog.shazam.server.model

/**
 * The match request: {"signature": {"uri": …}}.
 */
internal data class RequestBody(val signature: Signature)
