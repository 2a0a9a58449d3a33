/*
 * Shows lyrics for the current track in a WebView, with buttons to switch sources and translate.
 * onCreate reads the track and source extras, links itself to the main activity and calls
 * setupViews, which wires the buttons, shows a loading dialog and picks the first page for
 * loadLyricsUrl. updateTranslateState takes a loaded URL, sets the translate button's visibility
 * and isTranslated, and then has updateTranslateLabel write the button text.
 */
package com.at.lyrics

import app.actions2.ActionClickListener
import app.actions2.Analytics
import app.actions2.PlaybackController
import app.alerts.DialogHelper
import app.alerts.LocaleAppCompatActivity
import android.app.ProgressDialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import atradio.app.R
import purchase.billing.PurchaseVerifier
import app.core.ActivityCallback
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import app.lyrics.LyricsClickListener
import app.lyrics.LyricsWebViewClient
import app.media3.LocaleUtils
import app.media3.MediaUtils
import app.media3.applyLightOrDarkTheme
import app.media3.dismissSafely
import app.media3.setupToolbar
import app.track.Track
import app.audio.util.AppUtil
import app.lyrics.styleButton
import android.webkit.WebSettings
import java.util.Locale

class LyricsActivity : LocaleAppCompatActivity() {
    /**
     * Taken from BaseApplication in onCreate and cleared in onDestroy; setupViews and
     * updateTranslateState stop early when it is not alive.
     */
    var mainActivity: MainActivity? = null
    var pendingUrl: String? = null
    var googleLyricsAvailable = false
    var webView: WebViewWithContextClickListener? = null
    var progressDialog: ProgressDialog? = null
    var isTranslated: Boolean = false
    var translateButton: Button? = null
    /**
     * The JVM getter is renamed so this property does not clash with the platform Activity's own
     * isResumed() method.
     */
    @get:JvmName("isScreenResumed")
    var isResumed: Boolean = false
    var isInitialLoad = true
    /**
     * Last URL handed to the web view; loadLyricsUrl ignores a request for the same URL, and
     * onDestroy resets it.
     */
    var loadedUrl: String = ""
    var currentUrl: String = ""
    var azLyricsUrl = ""
    var googleLyricsQuery = ""
    var targetLanguage = ""
    var lyricsInfo = Track()

    override fun onBackPressed() {
        super.onBackPressed()
        AppUtil.resumeMainFromPip(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyLightOrDarkTheme()
        setContentView(R.layout.activity_lyrics)
        setupToolbar()
        intent.also { intent ->
            lyricsInfo = PlaybackController.getCurrentTrack()
            // Missing extras fall back to empty strings and false, which setupViews treats as an
            // absent source.
            azLyricsUrl = intent.getStringExtra("azLyricsUrl") ?: ""
            googleLyricsQuery = intent.getStringExtra("googleLyricsQuery") ?: ""
            googleLyricsAvailable = intent.getBooleanExtra("googleLyricsAvailable", false)
        }
        mainActivity = BaseApplication.mainActivity
        isResumed = true
        // Every path ends in setupViews; only a live, non-finishing main activity also gets this
        // screen stored as its lyricsActivity.
        mainActivity?.let {
            if (it.isDestroyed || it.isFinishing) {
                setupViews()
                return
            } else {
                BaseApplication.mainActivity?.lyricsActivity = this
                if (PurchaseVerifier.canVerify()) {
                    setupViews()
                } else {
                    setupViews()
                }
            }
        } ?: run {
            setupViews()
        }
    }

    override fun onDestroy() {
        val main = BaseApplication.mainActivity
        if (main != null && !main.isDestroyed && !main.isFinishing) {
            BaseApplication.mainActivity?.lyricsActivity = null
        }
        isResumed = false
        webView = null
        progressDialog.dismissSafely()
        mainActivity = null
        loadedUrl = ""
        pendingUrl = null
        progressDialog = null
        azLyricsUrl = ""
        isTranslated = false
        translateButton = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
        // One-time flag: it is cleared before the dialog is shown, so the explanation appears on a
        // single resume only.
        if (Options.importLyricsExplanation) {
            Options.importLyricsExplanation = false
            DialogHelper.showAlertDialog(
                this,
                msg = getString(R.string.import_lyrics_explanation),
            )
        }
    }

    fun setupViews() {
        Analytics.logEvent(
            "lyrics_launch",
            arrayOf(
                arrayOf("azLyricsUrl", azLyricsUrl),
                arrayOf("googleLyricsQuery", googleLyricsQuery),
                arrayOf("googleLyricsAvailable", googleLyricsAvailable.toString()),
            ),
        )

        // Safety check
        if (!MediaUtils.isContextAlive(mainActivity)) return

        // Reached only with a live main activity; the launch event above is logged either way, so
        // with a dead one the layout gets no listeners, loading dialog or first page.
        translateButton = findViewById<Button>(R.id.la_translate).also { it?.styleButton() }

        findViewById<Button>(R.id.la_import_lyrics).apply {
            setOnClickListener(ActionClickListener(5))
        }
        val baseSearch =
            findViewById<Button>(R.id.la_lyrics1)
        val search = findViewById<Button>(R.id.la_lyrics2)
        webView =
            findViewById(R.id.la_web_view)

        // Dark rendering of web content
        if (!Options.light) {
            val sdk = Build.VERSION.SDK_INT
            // forceDark needs API 29 and isAlgorithmicDarkeningAllowed needs API 33, so API 29 to
            // 32 get only forceDark and newer devices get both settings.
            if (sdk >= 29) {
                if (sdk >= 33 && !Options.light) {
                    webView?.settings?.let { it.isAlgorithmicDarkeningAllowed = true }
                }
                webView?.settings?.let { it.forceDark = WebSettings.FORCE_DARK_ON }
            }
        }

        webView?.apply {
            contextItemClickCallback = ActivityCallback(this@LyricsActivity, 4)
            webViewClient = LyricsWebViewClient(this@LyricsActivity)
        }

        baseSearch.text = "${mainActivity?.getString(R.string.lyrics) ?: ""} 1"
        // The second lyrics button is made visible and clickable only when an azLyricsUrl was
        // passed.
        if (!azLyricsUrl.isBlank()) {
            search.text = "${mainActivity?.getString(R.string.lyrics) ?: ""} 2"
            search.setVisibility(View.VISIBLE)
            search.setOnClickListener(LyricsClickListener(this, 0))
        }
        // Setup basic elements
        progressDialog = ProgressDialog(this).apply {
            setMessage(mainActivity?.getString(R.string.loading) ?: "")
        }
        progressDialog?.show()

        // Translate button setup
        translateButton?.apply {
            width = 350
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setOnClickListener(LyricsClickListener(this@LyricsActivity, 1))
        }

        baseSearch.setOnClickListener(LyricsClickListener(this, 2))

        // Initial URL load
        if (googleLyricsAvailable) {
            // First page: the Google query when a Google result is flagged, else azLyricsUrl if
            // set, else still the Google query; for example, no flag and a blank azLyricsUrl load
            // googleLyricsQuery.
            loadLyricsUrl(googleLyricsQuery)
        } else {
            if (!azLyricsUrl.isBlank()) {
                loadLyricsUrl(azLyricsUrl)
            } else {
                loadLyricsUrl(googleLyricsQuery)
            }
        }
    }

    fun loadLyricsUrl(url: String) {
        // Without a web view, as after an early return in setupViews or after onDestroy, nothing
        // loads and loadedUrl stays as it was.
        webView ?: return

        // Don't reload the same URL
        if (url == loadedUrl) {
            // Example: calling twice with the same URL loads it once; loading a different URL in
            // between lets the first one load again.
            return
        }

        // Liveness check of the main activity; its result is not used
        mainActivity?.let { !it.isDestroyed && !it.isFinishing }

        // JavaScript is switched off and the dark settings are reapplied before every load, so
        // each page gets the same settings.
        webView?.settings?.javaScriptEnabled = false

        if (!Options.light) {
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= 29) {
                if (sdk >= 33 && !Options.light) {
                    webView?.settings?.let { it.isAlgorithmicDarkeningAllowed = true }
                }
                webView?.settings?.let { it.forceDark = WebSettings.FORCE_DARK_ON }
            }
        }

        webView?.loadUrl(url)
        loadedUrl = url
    }

    fun updateTranslateLabel(context: Context?) {
        // When translated, the label is the generic language string if no lyrics language option
        // is set, otherwise the name of targetLanguage in the device locale, such as "de" shown as
        // German on an English device; otherwise it is the translate string, and a null context
        // gives an empty label.
        val s = if (isTranslated) {
            if (Options.languageCodeLyrics.isBlank()) context?.getString(R.string.language) ?: ""
            else {
                LocaleUtils.getDeviceLocale()
                    ?.let { Locale(targetLanguage).getDisplayLanguage(it) }
                    ?: ""
            }
        } else context?.getString(R.string.translate) ?: ""
        translateButton?.text = s
    }

    companion object {
        @JvmStatic
        fun isNonGoogleUrl(url: String?): Boolean {
            // True only for a non-blank URL containing neither google.com nor translate.google; a
            // translate.google.com page already fails on google.com, while a translate.google.de
            // page fails only on the second test.
            return url != null &&
                    !url.isBlank() &&
                    !url.contains("google.com") &&
                    !url.contains("translate.google")
        }

        @JvmStatic
        fun updateTranslateState(activity: LyricsActivity, url: String?) {
            // Safety check
            if (MediaUtils.isContextAlive(BaseApplication.mainActivity).not()) return

            if (activity.isInitialLoad) {
                activity.isInitialLoad = false
            }

            // Reset before the early return, so a dead main activity or a missing button leaves
            // the screen marked untranslated.
            activity.isTranslated = false
            if (MediaUtils.isContextAlive(activity.mainActivity).not() ||
                activity.translateButton == null
            ) {
                return
            }

            // Update translate button based on URL
            val showTranslate =
                !activity.azLyricsUrl.isBlank() ||
                        isNonGoogleUrl(url) ||
                        url?.contains("translate.google") == true
            activity.translateButton?.visibility =
                if (showTranslate) View.VISIBLE else View.INVISIBLE

            // Update state
            activity.isTranslated = url?.contains("translate.google") == true
            activity.updateTranslateLabel(activity.mainActivity)
        }
    }
}
