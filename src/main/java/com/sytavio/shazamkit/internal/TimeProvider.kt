package com.sytavio.shazamkit.internal

/**
 * The clock recording timestamps are compared with.
 */
internal fun interface TimeProvider {
    /**
     * Production wires wall-clock milliseconds here, so timestamps must share that base.
     */
    fun getNowMs(): Long
}
