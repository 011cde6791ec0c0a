/*
 * Hosts the Compose UI and wires the data stack by hand: one repository, one local store, a cache
 * manager built from both, a section refresher and a live status provider, all shared by the
 * update poller and the view model factory. onCreate restores the saved language, creates the
 * poller and sets the content. Deep links arrive as a string intent extra. They are held in
 * Compose state until the screen reports them consumed. The poller and the analytics session run
 * between onStart and onStop.
 */
package com.brabetro.dono25

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brabetro.dono25.analytics.AnalyticsTracker
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.repository.RadioAppsCacheManager
import com.brabetro.dono25.data.repository.RadioAppsRepository
import com.brabetro.dono25.i18n.LanguageManager
import com.brabetro.dono25.services.LiveStatusProvider
import com.brabetro.dono25.services.RadioAppsSectionRefresher
import com.brabetro.dono25.services.UpdatePoller
import com.brabetro.dono25.ui.main.MainViewModel
import com.brabetro.dono25.ui.main.MainViewModelFactory
import com.brabetro.dono25.ui.theme.MyApplicationTheme

class MainActivity : ComponentActivity() {
	/**
	 * Each lazy dependency is built on first access, which happens in onCreate, so the poller and
	 * the view model receive the same instances.
	 */
	private val repository by lazy { RadioAppsRepository() }
	private val dataStore by lazy { LocalDataStore(this) }
	private val cacheManager by lazy { RadioAppsCacheManager(repository, dataStore) }
	private val sectionRefresher by lazy { RadioAppsSectionRefresher(cacheManager) }
	private val liveStatusProvider by lazy { LiveStatusProvider(repository) }
	/**
	 * Nullable because it is only created in onCreate; onStart and onStop reach it through safe
	 * calls.
	 */
	private var updatePoller: UpdatePoller? = null
	/**
	 * Compose state, so setting it from onStart or onNewIntent recomposes RadioPlayerScreen with
	 * the new URL.
	 */
	private val pendingDeepLink = mutableStateOf<String?>(null)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		enableEdgeToEdge()
		applyFixedOrientationByDeviceType()

                // Get the saved language from our local storage
                val savedLanguage = dataStore.getLanguage()
		// Initialize the LanguageManager with the saved language
		LanguageManager.initializeLanguage(savedLanguage)
		// Initialize poller with deps
		updatePoller = UpdatePoller(this, repository, dataStore, cacheManager, sectionRefresher)
		setContent {
			// A new factory is made on each recomposition, but viewModel() returns the instance
			// already stored for this activity, so only the first factory ever builds one.
			val factory = MainViewModelFactory(cacheManager, dataStore, repository, sectionRefresher, liveStatusProvider, this)
			val viewModel: MainViewModel = viewModel(factory = factory)
			// Keyed on the view model, it links poller refreshes to a reload of home state from
			// cache; onDispose clears the hook so the poller no longer calls a disposed view
			// model.
			DisposableEffect(viewModel) {
				updatePoller?.onSectionsRefreshed = { viewModel.refreshHomeStateFromCache() }
				onDispose { updatePoller?.onSectionsRefreshed = null }
			}

			val isDarkModeState = viewModel.isDarkTheme.collectAsState()
			val isSystemThemeEnabledState = viewModel.isSystemThemeEnabled.collectAsState()
			// With the system theme enabled, a dark device gives dark whatever the saved flag
			// says; with it disabled, the saved flag decides.
			val useDark = if (isSystemThemeEnabledState.value) isSystemInDarkTheme() else isDarkModeState.value

			MyApplicationTheme(darkTheme = useDark) {
				RadioPlayerScreen(viewModel, deepLinkUrl = pendingDeepLink.value, onDeepLinkConsumed = { pendingDeepLink.value = null })
			}
		}
	}

	private fun applyFixedOrientationByDeviceType() {
		// Landscape on tablet-sized screens, portrait on mobile-sized devices
		val smallestDp = resources.configuration.smallestScreenWidthDp
		// Example: a phone at 411dp gets portrait, and an 800dp tablet gets landscape.
		val isTabletLike = smallestDp >= 600
		requestedOrientation = if (isTabletLike) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		// The new intent is passed directly, since the activity's intent property still returns
		// the launch intent here.
		handleDeepLinkIntent(intent)
	}

	private fun handleDeepLinkIntent(intent: Intent?) {
		val uri = intent?.getStringExtra(EXTRA_DEEPLINK)
		// Taken off the intent, so that the next onStart with the same launch intent does not open it again.
		intent?.removeExtra(EXTRA_DEEPLINK)
		// Null or blank values leave any pending link untouched.
		if (!uri.isNullOrBlank()) pendingDeepLink.value = uri
	}

	override fun onStart() {
		super.onStart()
		// Runs on every start, so a link in the launch intent opens once and then clears.
		handleDeepLinkIntent(intent)
		updatePoller?.start()
		// Initialize analytics session tracking
		val analyticsTracker = AnalyticsTracker.getInstance(this)
		// The session is started on each onStart and ended on each onStop, in step with the
		// poller.
		analyticsTracker.startSessionIfNeeded()
	}

	override fun onStop() {
		super.onStop()
		updatePoller?.stop()
		// End analytics session
		val analyticsTracker = AnalyticsTracker.getInstance(this)
		analyticsTracker.endSession()
	}
	
	companion object {
		const val EXTRA_DEEPLINK = "deepLink"
	}
}
