/*
 * Sends Info-level messages under the "ShazamKit" tag only while a process-wide flag, off by
 * default, is enabled.
 */
package com.sytavio.shazamkit.internal.log

import android.util.Log

internal object ShazamKitLogger {
    private var isLoggingEnabled: Boolean = false

    /**
     * The message lambda is only invoked when logging is on, so building the string costs nothing
     * otherwise.
     */
    fun lazyLog(block: () -> String) {
        if (isLoggingEnabled) Log.i("ShazamKit", block())
    }

    fun enableLogging() {
        isLoggingEnabled = true
    }

    fun disableLogging() {
        isLoggingEnabled = false
    }
}
