// Stand-in for androidx.core's ContextCompat (androidx.core:core), which cannot be had here: hands
// on to the Context. Called members only.
package androidx.core.content

import android.content.Context
import android.content.Intent
import android.os.Build

object ContextCompat {
    fun startForegroundService(context: Context, intent: Intent) {
        if (Build.VERSION.SDK_INT >= 26) context.startForegroundService(intent) else context.startService(intent)
    }
}
