package com.brabetro.dono25.data.common

/**
 * Simple wrapper for network operations.
 */
sealed class ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>()
    /**
     * Typed as Nothing so that, with covariant T, one Error fits any ApiResult<T>.
     */
    data class Error(val throwable: Throwable) : ApiResult<Nothing>()
}
