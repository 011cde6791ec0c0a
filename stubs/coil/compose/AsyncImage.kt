// Stand-in for coil-compose's AsyncImage, which cannot be had here (coil 2 is Android-only): loads
// the image from a File or over HTTP off the main thread, decodes it with Skia and draws it, fading
// it in when the request asks for crossfade; nothing shows while it loads or when it fails.
package coil.compose

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import coil.request.ImageRequest
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jetbrains.skia.Image

private val client = OkHttpClient()

@Composable
fun AsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
) {
    val request = model as? ImageRequest
    val data = request?.data ?: model
    // There is no memory or disk cache, so each new data loads and decodes again, unlike coil.
    val image by produceState<ImageBitmap?>(null, data) {
        value = withContext(Dispatchers.IO) { runCatching { if (data is File) decode(data.readBytes()) else load(data.toString()) }.getOrNull() }
    }
    val alpha by animateFloatAsState(if (image != null || request?.crossfade != true) 1f else 0f)
    val shown = image
    if (shown == null) Box(modifier) else Image(shown, contentDescription, modifier, contentScale = contentScale, alpha = alpha)
}

private fun load(url: String): ImageBitmap? = client.newCall(Request.Builder().url(url).build()).execute().use { response ->
    if (response.isSuccessful) decode(response.body!!.bytes()) else null
}

private fun decode(bytes: ByteArray): ImageBitmap = Image.makeFromEncoded(bytes).toComposeImageBitmap()
