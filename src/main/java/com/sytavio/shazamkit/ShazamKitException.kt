package com.sytavio.shazamkit

/**
 * The failure of creating a generator or session; its message names the [InternalError].
 */
class ShazamKitException(errorType: InternalError, cause: Throwable?) : Exception(errorType.name, cause)
