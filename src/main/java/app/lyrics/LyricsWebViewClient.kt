/*
 * Shows the lyrics WebView as soon as a page becomes visible. When loading finishes, it updates
 * the translate state, dismisses the progress dialog and saves any new target language picked on a
 * translation page.
 */
package app.lyrics

import app.media3.dismissSafely
import app.media3.setVisibleOrGone
import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import app.settings.OptionsPersister
import app.text.StringUtils
import com.at.components.options.Options
import com.at.lyrics.LyricsActivity

class LyricsWebViewClient(
    private val activity: LyricsActivity
) : WebViewClient() {
    override fun onPageCommitVisible(view: WebView, url: String) {
        super.onPageCommitVisible(view, url)
        LyricsActivity.updateTranslateState(activity, url)
        activity.webView.setVisibleOrGone(true)
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        activity.run {
            if (url.contains("translate.google")) {
                // remember the target language picked on the translation page
                val i = StringUtils.indexAfter(0, url, "&tl=")
                // For "...&tl=de&u=..." this gives "de"; with no later "&" it runs to the end of
                // the URL, and with no "&tl=" it is empty.
                val targetLangId = if (i > -1) {
                    val end = url.indexOf("&", i)
                    url.substring(i, if (end > -1) end else url.length)
                } else ""
                // Saved only when non-blank and different, so reloads in the same language don't
                // rewrite the options.
                if (targetLangId.isNotBlank() && Options.languageCodeLyrics != targetLangId) {
                    Options.languageCodeLyrics = targetLangId
                    targetLanguage = targetLangId
                    OptionsPersister.saveProperties(this)
                }
            }
            LyricsActivity.updateTranslateState(this, url)
            webView.setVisibleOrGone(true)
            progressDialog.dismissSafely()
        }
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
    }

    /**
     * Returning false lets the WebView load the link itself, while the URL is recorded as
     * currentUrl.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        activity.currentUrl = url
        return false
    }
}
