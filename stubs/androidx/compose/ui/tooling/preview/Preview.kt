// Stand-in for androidx.compose.ui.tooling.preview's Preview annotation (an IDE hint), which
// cannot be had here.
package androidx.compose.ui.tooling.preview

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
annotation class Preview(val showBackground: Boolean = false)
