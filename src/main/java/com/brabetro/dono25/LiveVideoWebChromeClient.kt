/*
 * Shows the given loading view while a WebView page loads, and hides it when progress reaches 100.
 */
package com.brabetro.dono25

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView

class LiveVideoWebChromeClient(private val loading: View) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        // GONE hides the view and frees its layout space; any progress below 100 shows it again.
        loading.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
    }
}
