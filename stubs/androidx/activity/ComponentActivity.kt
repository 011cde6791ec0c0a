// Stand-in for androidx.activity (ComponentActivity, enableEdgeToEdge), which cannot be had here.
// Called members only; the activity owns its view models, and setContent's scene is its screen.
package androidx.activity

import android.app.Activity
import androidx.activity.compose.ComposeHost
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

open class ComponentActivity : Activity(), ViewModelStoreOwner {
    override val viewModelStore = ViewModelStore()

    /** The scene that setContent hosts the composition in; the start command and tests render and tap it. */
    var composeHost: ComposeHost? = null

    override fun onDestroy() {
        super.onDestroy()
        composeHost?.close()
        composeHost = null
        if (!isChangingConfigurations) viewModelStore.clear()
    }
}

/** The host draws no system bars, so the content already reaches every edge. */
fun ComponentActivity.enableEdgeToEdge() {}
