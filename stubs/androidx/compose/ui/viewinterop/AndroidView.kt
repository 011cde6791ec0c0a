// Stand-in for Android Compose's AndroidView, which desktop Compose lacks: the view made by the
// factory, with update applied on each composition, joins the activity's view hierarchy while it is composed, as on Android, is measured and
// laid out within the given constraints, and what it draws into an android.graphics.Bitmap is
// shown as an image (Robolectric draws pixels in its NATIVE graphics mode only; in LEGACY mode the
// image stays empty).
package androidx.compose.ui.viewinterop

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo

@Composable
fun <T : View> AndroidView(factory: (Context) -> T, modifier: Modifier = Modifier, update: (T) -> Unit = {}) {
    val context = LocalContext.current
    val view = remember { factory(context) }
    update(view)
    val drawn = remember { arrayOfNulls<ImageBitmap>(1) }
    DisposableEffect(view) {
        val content = (context as? Activity)?.findViewById<ViewGroup>(android.R.id.content)
        content?.addView(view)
        onDispose { content?.removeView(view) }
    }
    Layout(modifier = modifier.drawBehind { drawn[0]?.let { drawImage(it) } }) { _, constraints ->
        fun spec(max: Int, bounded: Boolean) =
            if (bounded) MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST) else MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        view.measure(spec(constraints.maxWidth, constraints.hasBoundedWidth), spec(constraints.maxHeight, constraints.hasBoundedHeight))
        val width = constraints.constrainWidth(view.measuredWidth)
        val height = constraints.constrainHeight(view.measuredHeight)
        view.layout(0, 0, width, height)
        // The view is drawn only during layout. Unlike Android, a view that changes without a
        // Compose relayout keeps showing its old image.
        drawn[0] = if (width > 0 && height > 0) snapshot(view, width, height) else null
        layout(width, height) {}
    }
}

private fun snapshot(view: View, width: Int, height: Int): ImageBitmap {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    view.draw(android.graphics.Canvas(bitmap))
    val pixels = IntArray(width * height).also { bitmap.getPixels(it, 0, width, 0, 0, width, height) }
    val bytes = ByteBuffer.allocate(pixels.size * 4).order(ByteOrder.LITTLE_ENDIAN).apply { asIntBuffer().put(pixels) }.array()
    return Image.makeRaster(ImageInfo(width, height, ColorType.BGRA_8888, ColorAlphaType.UNPREMUL), bytes, width * 4)
        .toComposeImageBitmap()
}
