package com.sytavio.shazamkit

/**
 * Result of calling one of the suspend functions in the ShazamKit abstraction layer
 *
 * @param A type for failure
 * @param B type for success
 */
sealed class ShazamKitResult<out A, out B> {
    /**
     * Nothing as the failure type lets a Success fit any ShazamKitResult whose success type
     * matches, thanks to the out variance.
     */
    data class Success<out B>(val data: B) : ShazamKitResult<Nothing, B>()

    /**
     * Callers usually branch with an exhaustive when over Success and Failure, since the class is
     * sealed.
     */
    data class Failure<out A>(val reason: A) : ShazamKitResult<A, Nothing>()
}
