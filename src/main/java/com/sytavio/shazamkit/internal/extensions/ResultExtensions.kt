/*
 * Turns a Kotlin Result into a ShazamKitResult, passing any failure's throwable through the given
 * function to build the error.
 */
package com.sytavio.shazamkit.internal.extensions

import com.sytavio.shazamkit.ShazamKitResult

internal inline fun <L, R> Result<R>.mapError(function: (throwable: Throwable?) -> L): ShazamKitResult<L, R> =
    when {
        isFailure -> ShazamKitResult.Failure(function(exceptionOrNull()))
        else -> ShazamKitResult.Success(getOrThrow())
    }
