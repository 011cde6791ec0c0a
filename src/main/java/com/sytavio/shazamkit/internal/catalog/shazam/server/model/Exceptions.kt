package com.sytavio.shazamkit.internal.catalog.shazam.server.model

/**
 * A failure the server reports inside a successful response, such as sh.001 for an unreadable
 * signature or sh.002 for one too short.
 */
internal data class Exceptions(val code: String)
