/*
 * Returns one of two API keys, chosen by a flag that any thread may set.
 */
package com.brabetro.dono25.data.remote

import java.util.concurrent.atomic.AtomicBoolean

object RadioAppsApiKeyProvider {
    /**
     * Starts false, so get returns the default key until setAutomotive(true) is called.
     */
    private val isAutomotive = AtomicBoolean(false)

    fun setAutomotive(value: Boolean) {
        isAutomotive.set(value)
    }

    // Automotive builds use their own key.
    fun get(): String {
        return if (isAutomotive.get()) {
            "YOUR_AUTOMOTIVE_API_KEY"
        } else {
            "YOUR_API_KEY"
        }
    }
}
