/*
 * Rethrows cancellation so catch-all handlers do not swallow coroutine cancellation.
 */
package com.sytavio.shazamkit.internal.extensions

import java.util.concurrent.CancellationException

internal fun Throwable.throwIfCancellationException() {
    if (this is CancellationException) {
        throw this
    }
}
