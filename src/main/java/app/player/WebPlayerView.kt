/*
 * WebView that hosts a page-based video player and drives it by loading javascript: URLs such as
 * seekTo, loadVideoById, playPause, pause, setPlaybackRate and setPreventPausing. On construction
 * it builds a table of window sizes from the display width. It then loads the player page from a
 * decoded asset, with a JavaScript bridge and PlayerWebViewClient attached. Its fields mirror
 * player state such as position, duration, playing and transition flags, and setting playing also
 * updates PlayerService. Play commands first pass isNetworkAllowed, and loadVideo drops calls
 * while transitionInProgress is set.
 */
package app.player

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.view.View
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView
import atradio.app.R
import app.actions2.BuildFlags
import app.actions2.PlaybackController
import app.alerts.DialogHelper
import app.media3.AppConfig
import app.media3.MediaUtils
import app.media3.TimeUtils
import app.media3.getDisplaySize
import app.media3.pxToDp
import com.at.BaseApplication
import com.at.components.options.Options
import com.at.player.PlayerService
import java.util.Locale
import app.text.StringUtils

class WebPlayerView(context: Context) : WebView(context) {
    /**
     * Five rows, each holding [pixel width, width / density rounded]. PlayerLayoutTask reads the
     * row at index size.
     */
    var sizes: Array<IntArray> = emptyArray()

    /**
     * Must lie in 0..4 for sizes[size] lookups to succeed.
     */
    var size: Int = 0
    var ready: Boolean = false
    var playbackActivated: Boolean = false
    @Volatile var unstartedOrAdsDisplaying: Boolean = false
    var inFullscreen: Boolean = false
    @Volatile var transitionInProgressPlayer2: Boolean = false
    var positionMsPlayer2: Long = 0
    var keepPlaybackStatePlayer2: Boolean = false

    var currentPositionMs: Long = 0

    var durationMs: Long = 0

    /** Setting it also tells the service whether the web player is playing. */
    @Volatile
    var playing: Boolean = false
        set(value) {
            field = value
            PlayerService.instance?.setStopped(value)
        }

    @Volatile var transitionInProgress: Boolean = false
    @Volatile var playingPlayer2: Boolean = false

    var mSeekBar: SeekBar? = null

    /**
     * max is set from durationMs only when a bar is assigned, so later duration changes do not
     * reach it through this setter.
     */
    var seekBar: SeekBar?
        get() = mSeekBar
        set(value) {
            mSeekBar = value
            value?.max = TimeUtils.toSeconds(durationMs)
        }

    var textViewPosition: TextView? = null
    var textViewDuration: TextView? = null

    init {
        // The size table is built before the page starts loading.
        computeSizes(context)
        setupWebView()
    }

    fun computeSizes(context: Context) {
        val density = app.media3.density
        val displayWidth = getDisplaySize(context, false).x
        // Options.size is copied once per call, so an option change takes effect only after
        // computeSizes runs again.
        size = Options.size
        // Example with width 1080 and density 2.5: row0 [237, 95], row1 [432, 173], row2 [648,
        // 259], row3 [1080, pxToDp(1080)], row4 [114, 82]. Adding 0.5 before toInt rounds to the
        // nearest integer. Row 4 uses different factors for its two columns.
        sizes = arrayOf(
            intArrayOf(
                (displayWidth * 0.22).toInt(),
                (displayWidth * 0.22 / density + 0.5).toInt()
            ),
            intArrayOf(
                (displayWidth * 0.4).toInt(),
                (displayWidth * 0.4 / density + 0.5).toInt()
            ),
            intArrayOf(
                (displayWidth * 0.6).toInt(),
                (displayWidth * 0.6 / density + 0.5).toInt()
            ),
            intArrayOf(
                displayWidth,
                pxToDp(displayWidth)
            ),
            intArrayOf(
                (displayWidth * 0.106).toInt(),
                (displayWidth * 0.19 / density + 0.5).toInt()
            )
        )
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    fun setupWebView() {
        settings.javaScriptEnabled = true
        // This static switch enables debugging for every WebView in the process, and only when
        // BuildFlags.debug is set.
        if (BuildFlags.debug) {
            setWebContentsDebuggingEnabled(true)
        }

        setWebChromeClient(YouTubeConsoleHook())
        // Allows playback started by code-issued javascript: calls without a user tap.
        settings.mediaPlaybackRequiresUserGesture = false
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.javaScriptEnabled = true
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        setVerticalScrollBarEnabled(false)
        // Exposes the bridge to page scripts as window.WebPlayerInterface.
        addJavascriptInterface(YouTubeJsBridge(context, this), "WebPlayerInterface")
        setWebViewClient(PlayerWebViewClient())

        // The page HTML is decoded the same way as the stylesheet in PlayerWebViewClient.
        val affected = MediaUtils.readAssetBytes(context, "w.bin")
        MediaUtils.xorInPlace(affected, MediaUtils.getXorKey())
        val rawHtml = String(affected, Charsets.UTF_8)
        val speedValue = Options.playbackSpeed.toString()
        // Replaces the literal playbackRate=0x1 with the saved speed, for example playbackRate =
        // 1.5. If the literal is absent, the HTML stays unchanged.
        val updatedHtml = StringUtils.replace(rawHtml, "playbackRate=0x1", "playbackRate = $speedValue", false)
        loadDataWithBaseURL(AppConfig.baseUrl(), updatedHtml, "text/html", "utf-8", null)
    }

    fun seekTo2(positionMs: Long) {
        val seconds = TimeUtils.toSeconds(positionMs)
        // Locale.US keeps the number in ASCII digits whatever the device locale.
        loadUrl(String.format(Locale.US, "javascript:seekTo(%d);", seconds))
    }

    fun isNetworkAllowed(): Boolean {
        // The check runs only when not already playing, so a running video is never blocked here.
        if (!playing) {
            val wifiManager = context.getSystemService(android.content.Context.WIFI_SERVICE) as WifiManager?
            val allowed = wifiManager != null && wifiManager.isWifiEnabled &&
                wifiManager.connectionInfo.let { info -> info != null && info.networkId != -1 }
            // Without the Wi-Fi-only option, missing Wi-Fi never blocks playback.
            if (!allowed && Options.wifiOnly) {
                DialogHelper.postToastRes(context, R.string.disable_wifi_only_prompt, android.widget.Toast.LENGTH_LONG)
                return false
            }
        }
        return true
    }

    fun loadVideo(seekToMs: Long, videoId: String) {
        // These early exits leave transitionInProgress untouched.
        if (PlaybackController.playlist.hasNoTracks() || !isNetworkAllowed()) {
            return
        }
        if (transitionInProgress) {
            return
        }
        // Set before the JavaScript call, so repeated calls are dropped until the flag is reset to
        // false.
        transitionInProgress = true
        // The id is placed inside a JavaScript string literal, so quotes and backslashes are escaped.
        val safeVideoId = videoId.replace("\\", "\\\\").replace("\"", "\\\"")
        val formatted = String.format(Locale.US, "javascript:loadVideoById(\"%s\", %d);", safeVideoId, TimeUtils.toSeconds(seekToMs))
        loadUrl(formatted)
    }

    fun pausePlayback() {
        loadUrl(WebPlayerView.CMD_PAUSE)
        // In debug mode a second player is paused as well.
        if (BaseApplication.debugMode) {
            loadUrl(WebPlayerView.CMD_PAUSE_PLAYER2)
        }
    }

    fun togglePlayPause() {
        if (!isNetworkAllowed()) {
            return
        }
        if (BaseApplication.debugMode) {
            // In debug mode the second player is paused only while playing and when
            // keepPlaybackStatePlayer2 is not set. That flag then clears, so it lasts for one call
            // only.
            if (!keepPlaybackStatePlayer2 && playing) {
                loadUrl(WebPlayerView.CMD_PAUSE_PLAYER2)
            }
            keepPlaybackStatePlayer2 = false
        }

        // When not playing, the current track is reloaded at currentPositionMs in two cases: the
        // position is positive and the video is unstarted or showing ads, or no duration is known
        // yet. Every other case toggles playback inside the page.
        if (!playing && currentPositionMs > 0 && unstartedOrAdsDisplaying) {
            if (PlayerService.instance != null) {
                PlayerService.getCurrentTrack()?.let { track ->
                    track.urlId?.let { loadVideo(currentPositionMs, it) }
                }
            }
        } else if (!playing && durationMs == 0L) {
            if (PlayerService.instance != null) {
                PlayerService.getCurrentTrack()?.let { track ->
                    track.urlId?.let { loadVideo(currentPositionMs, it) }
                }
            }
        } else {
            loadUrl(WebPlayerView.CMD_PLAY_PAUSE)
        }
    }

    fun setSpeed(speed: Float) {
        // Kotlin's Float.toString is not locale-dependent, so 1.25f always becomes
        // setPlaybackRate(1.25);.
        loadUrl("javascript:setPlaybackRate($speed);")
    }

    fun setPreventPausing(allow: Boolean) {
        loadUrl("javascript:setPreventPausing($allow);")
    }

    companion object {
        @JvmField
        var current: WebPlayerView? = null

        private const val CMD_PLAY_PAUSE = "javascript:playPause();"
        private const val CMD_PAUSE = "javascript:pause();"
        private const val CMD_PAUSE_PLAYER2 = "javascript:pausePlayer2();"
    }
}
