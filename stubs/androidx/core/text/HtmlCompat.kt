// Stand-in for androidx.core's HtmlCompat, which cannot be had here; it hands on to android.text.Html.
package androidx.core.text

import android.text.Html
import android.text.Spanned

object HtmlCompat {
    const val FROM_HTML_MODE_LEGACY = Html.FROM_HTML_MODE_LEGACY

    fun fromHtml(source: String, flags: Int): Spanned = Html.fromHtml(source, flags)
}
