// Stand-in for the Android-only composition locals of androidx.compose.ui.platform, which desktop
// Compose lacks. setContent (stubs/androidx/activity/compose) provides them from the activity.
package androidx.compose.ui.platform

import android.content.Context
import android.content.res.Configuration
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }

val LocalConfiguration = staticCompositionLocalOf<Configuration> { error("CompositionLocal LocalConfiguration not present") }
