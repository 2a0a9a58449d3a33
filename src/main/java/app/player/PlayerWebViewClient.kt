/*
 * WebViewClient for the player page. Requests whose URL starts with the configured stylesheet
 * address are answered from a bundled asset, decoded in memory and served as CSS; every other
 * request loads normally. Any navigation the page starts is cancelled and replaced by a
 * confirmation dialog on the running PlayerService. Both shouldOverrideUrlLoading overloads exist
 * because newer Android versions call the request-based one and older ones call the String one.
 */
package app.player

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import atradio.app.R
import app.media3.AppConfig
import app.media3.MediaUtils
import app.media3.ResourceKeys
import com.at.player.PlayerService
import app.text.StringUtils
import java.io.ByteArrayInputStream

/** WebViewClient of the embedded player page: serves the bundled stylesheet and hands links to PlayerService. */
class PlayerWebViewClient : WebViewClient() {

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // A null request makes the URL text "null", which is compared like any other URL.
        return if (StringUtils.startsWith(request?.url.toString(), AppConfig.cssUrl.value, false)) {
            // With no service instance the let yields null, and returning null lets the WebView
            // fetch the URL itself.
            PlayerService.instance?.applicationContext?.let { applicationContext ->
                val affected = MediaUtils.readAssetBytes(applicationContext, "c.bin")
                // The asset is re-read and decoded in place with the shared key on every matching
                // request.
                MediaUtils.xorInPlace(affected, MediaUtils.getXorKey())
                WebResourceResponse("text/css", "UTF-8", ByteArrayInputStream(affected))
            }
        } else super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // A time_continue query parameter selects the watch question; any other link gets the
        // generic open-link question.
        if (request.url.getQueryParameter("time_continue") != null) {
            PlayerService.instance?.showLinkDialog(R.string.watch_on_youtube_question, request.url.toString())
        } else {
            PlayerService.instance?.showLinkDialog(R.string.open_link, request.url.toString())
        }
        // The dialog is shown either way; returning true stops the WebView from navigating.
        return true
    }

    override fun shouldOverrideUrlLoading(view: WebView, urlNewString: String): Boolean {
        // The String overload picks the dialog by whether the URL contains the cached ResourceKeys
        // string, not by a query parameter.
        if (StringUtils.contains(urlNewString, ResourceKeys.getCachedString(), false)) {
            PlayerService.instance?.showLinkDialog(R.string.watch_on_youtube_question, urlNewString)
        } else {
            PlayerService.instance?.showLinkDialog(R.string.open_link, urlNewString)
        }
        // Like the request overload, it always cancels navigation after showing the dialog.
        return true
    }
}
