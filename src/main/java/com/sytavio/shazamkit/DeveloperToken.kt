package com.sytavio.shazamkit

/**
 * Wraps an Apple Music Developer Token string.
 */
data class DeveloperToken (val token: String)
