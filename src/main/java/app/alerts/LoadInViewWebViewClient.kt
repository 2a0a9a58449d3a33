/*
 * Keeps every followed link inside the same WebView by loading it there and returning true.
 */
package app.alerts

import android.webkit.WebView
import android.webkit.WebViewClient

class LoadInViewWebViewClient : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        view.loadUrl(url)
        return true
    }
}
