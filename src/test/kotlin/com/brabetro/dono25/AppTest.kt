/*
 * Checks what App does on start: which API key the provider returns, and that a logging tree is
 * planted only when the application is debuggable.
 */
package com.brabetro.dono25

import android.content.pm.ApplicationInfo
import com.brabetro.dono25.data.remote.RadioAppsApiKeyProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startPicksAutomotiveKeyAndLogsOnlyWhenDebuggable() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        assertEquals("YOUR_AUTOMOTIVE_API_KEY", RadioAppsApiKeyProvider.get())
        // At the first start the application is not flagged debuggable, so no Timber tree is
        // planted.
        assertEquals(0, Timber.treeCount)

        // Setting FLAG_DEBUGGABLE and running onCreate again plants one tree. uprootAll clears it
        // so later tests in the same process start from zero trees.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        app.onCreate()
        assertEquals(1, Timber.treeCount)
        Timber.uprootAll()
    }
}
