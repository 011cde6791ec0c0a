package com.sytavio.shazamkit

/**
 * The failure of a match, carried by [MatchResult.Error].
 */
class ShazamKitMatchException(val matchError: MatchError, cause: Throwable?) : Exception(cause)
