// Stand-in for lifecycle-viewmodel-compose's viewModel(), which is served only for desktop, where
// it takes no Android factory. The view model comes from the store owner that setContent provides.
package androidx.lifecycle.viewmodel.compose

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

val LocalViewModelStoreOwner = staticCompositionLocalOf<ViewModelStoreOwner?> { null }

/** The owner's [VM], made by [factory] the first time; by default an AndroidViewModel of the application. */
@Composable
inline fun <reified VM : ViewModel> viewModel(factory: ViewModelProvider.Factory? = null): VM {
    val owner = checkNotNull(LocalViewModelStoreOwner.current) { "No ViewModelStoreOwner was provided" }
    val application = LocalContext.current.applicationContext as Application
    return ViewModelProvider(owner.viewModelStore, factory ?: ViewModelProvider.AndroidViewModelFactory(application))[VM::class.java]
}
