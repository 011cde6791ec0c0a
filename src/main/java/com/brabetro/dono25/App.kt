/*
 * At process start, plants Timber's debug tree only in debuggable builds, then calls
 * setAutomotive(true) on the API key provider.
 */
package com.brabetro.dono25

import android.app.Application
import android.content.pm.ApplicationInfo
import com.brabetro.dono25.data.remote.RadioAppsApiKeyProvider
import timber.log.Timber

class App : Application() {
	override fun onCreate() {
		super.onCreate()
		if (0 != (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)) {
			Timber.plant(Timber.DebugTree())
		}
		RadioAppsApiKeyProvider.setAutomotive(true)
	}
}
