// Stand-in for androidx.activity.compose's setContent, which cannot be had here. The activity's
// window is a desktop Compose scene (CanvasLayersComposeScene) drawn onto a Skia raster surface of
// the activity's screen size, on Dispatchers.Main (the main Looper); ComposeHost lets the start
// command and tests render it to PNG, list its texts, tap them and drag.
package androidx.activity.compose

import android.content.res.Configuration
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.LocalSystemTheme
import androidx.compose.ui.SystemTheme
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.asComposeCanvas
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.PlatformContext
import androidx.compose.ui.platform.WindowInfo
import androidx.compose.ui.scene.CanvasLayersComposeScene
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsOwner
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import java.io.File
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import org.jetbrains.skia.Surface

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    // Android's setContent reuses an existing ComposeView; this one closes the old scene and
    // starts a fresh composition.
    composeHost?.close()
    composeHost = ComposeHost(this, content)
}

@OptIn(InternalComposeUiApi::class)
class ComposeHost(activity: ComponentActivity, content: @Composable () -> Unit) {
    private val configuration = activity.resources.configuration
    val density = activity.resources.displayMetrics.density
    val size = IntSize((configuration.screenWidthDp * density).roundToInt(), (configuration.screenHeightDp * density).roundToInt())

    /** The scene's root and each dialog's or popup's layer. */
    private val owners = mutableListOf<SemanticsOwner>()
    private val surface = Surface.makeRasterN32Premul(size.width, size.height)
    private val platformContext = object : PlatformContext by PlatformContext.Empty {
        override val windowInfo = object : WindowInfo {
            override val isWindowFocused = true
            override val containerSize get() = size
        }
        override val semanticsOwnerListener = object : PlatformContext.SemanticsOwnerListener {
            override fun onSemanticsOwnerAppended(semanticsOwner: SemanticsOwner) { owners += semanticsOwner }
            override fun onSemanticsOwnerRemoved(semanticsOwner: SemanticsOwner) { owners -= semanticsOwner }
            override fun onSemanticsChange(semanticsOwner: SemanticsOwner) {}
            override fun onLayoutChange(semanticsOwner: SemanticsOwner, semanticsNodeId: Int) {}
        }
    }
    /**
     * Layout direction is fixed left-to-right here, while on Android it follows the configuration.
     */
    private val scene = CanvasLayersComposeScene(
        Density(density, configuration.fontScale), LayoutDirection.Ltr, size, Dispatchers.Main, platformContext
    )

    init {
        val night = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        scene.setContent {
            CompositionLocalProvider(
                LocalContext provides activity,
                LocalConfiguration provides configuration,
                LocalViewModelStoreOwner provides activity,
                LocalSystemTheme provides if (night) SystemTheme.Dark else SystemTheme.Light,
                content = content
            )
        }
    }

    /** Runs pending recomposition, layout and effects, and draws the screen. */
    fun render(): Image {
        // State written by coroutines since the last frame reaches the composition, as a frame does on a phone.
        Snapshot.sendApplyNotifications()
        surface.canvas.clear(0xFFFFFFFF.toInt())
        scene.render(surface.canvas.asComposeCanvas(), System.nanoTime())
        return surface.makeImageSnapshot()
    }

    fun savePng(file: File) = file.writeBytes(render().encodeToData(EncodedImageFormat.PNG)!!.bytes)

    /** The texts on screen, topmost layer first. */
    fun texts(): List<String> = nodes().flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** Where the topmost node showing [text], or else described by it, lies, in pixels. */
    fun bounds(text: String): Rect {
        val nodes = nodes()
        val node = nodes.firstOrNull { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            ?: nodes.firstOrNull { node -> text in node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
            ?: error("\"$text\" is not on screen; texts: ${texts()}")
        return node.boundsInWindow
    }

    /** A finger pressed at [from], moved to [to] and lifted there, in pixels. */
    fun drag(from: Offset, to: Offset) {
        scene.sendPointerEvent(PointerEventType.Press, from, type = PointerType.Touch)
        scene.sendPointerEvent(PointerEventType.Move, to, type = PointerType.Touch)
        scene.sendPointerEvent(PointerEventType.Release, to, type = PointerType.Touch)
    }

    /** Taps the middle of the topmost node showing [text], or else described by it. */
    fun tap(text: String) = tapAt(bounds(text).center)

    /** A finger's press and release at [position], in pixels. */
    fun tapAt(position: Offset) {
        scene.sendPointerEvent(PointerEventType.Press, position, type = PointerType.Touch)
        scene.sendPointerEvent(PointerEventType.Release, position, type = PointerType.Touch)
    }

    fun close() = scene.close()

    private fun nodes(): List<SemanticsNode> {
        render()
        return owners.asReversed().flatMap { it.getAllSemanticsNodes(mergingEnabled = true) }
    }
}
