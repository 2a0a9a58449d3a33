/*
 * Receives player events from JavaScript in a WebView and mirrors them into native player state,
 * the seek bar, time labels, the main activity and scrobbling. Methods marked @JavascriptInterface
 * run on the WebView's bridge thread, so UI work is posted to a main handler, runOnUiThread or a
 * view's post. Methods ending in Player2 mainly touch the Player2 fields of ytPlayer, while the
 * rest update ytPlayer, PlayerService.playerView and shared options. Positions and durations
 * arrive in whole seconds and are kept in milliseconds.
 */
package app.player

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.PowerManager
import android.webkit.JavascriptInterface
import app.actions2.BuildFlags
import app.actions2.PlaybackController
import app.actions2.ProgressUpdater
import app.core.AppContext
import app.media3.PermissionHelper
import app.media3.TimeUtils
import app.media3.YoutubeConfig
import com.at.BaseApplication
import com.at.components.options.Options
import com.at.player.PlayerService
import app.web.getWebView
import android.os.Looper
import java.util.Locale

class YouTubeJsBridge(val context: Context, val ytPlayer: WebPlayerView) {

    companion object {
        @Volatile
        var lastEventTimeMs: Long = 0L
    }

    /**
     * Every reported position is a multiple of 1000, so the initial -1 never matches the first
     * report.
     */
    var lastPositionMs = -1L

    // Returns true when the screen is off or, on API 26+, the keyguard is locked
    fun stopPlaybackIfIdle(): Boolean {
        val svc = PlayerService.instance
        var idle = false
        // With no service or a pending restart, the device counts as not idle and nothing is
        // scheduled.
        if (svc != null && !svc.restartPending) {
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager?
            if (pm == null || pm.isScreenOn) {
                val keyguard = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
                val locked = keyguard != null && keyguard.inKeyguardRestrictedInputMode()
                if (!locked || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    return idle
                }
            }
            if (BuildFlags.debug) {
                pm?.isScreenOn
                (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?)?.inKeyguardRestrictedInputMode()
            }
            // When idle, a seek update is scheduled on the service, and onPlaying turns this into
            // a false return to the page.
            svc.scheduleSeekUpdate()
            idle = true
        }
        return idle
    }

    @JavascriptInterface
    fun getVideoQuality(): String =
        if (Options.videoQualityHd) "hd1080" else "small"

    @JavascriptInterface
    fun onPlayerNextPlayer2() {}

    @JavascriptInterface
    fun onPlayerNext() {
        // The transition flag is cleared first, so it is reset even when the method returns early
        // below.
        context.applicationContext.getWebView()?.transitionInProgress = false
        if (Options.scrobbling) {
            ScrobbleLauncher.sendScrobble(3)
        }
        // When a live service's current item is a video, this returns without advancing. Otherwise
        // playNext(false) is posted to the main looper, because this call runs off the UI thread.
        if (PlayerService.instance != null && PlayerService.isCurrentVideo()) {
            return
        }
        Handler(Looper.getMainLooper()).post { PlayerService.instance?.playNext(false) }
    }

    @JavascriptInterface
    fun onPlayingPlayer2(position: Int, duration: Int): Boolean {
        ytPlayer.apply {
            if (!playingPlayer2) playingPlayer2 = true
            // Seconds from the page are stored as milliseconds: 42 becomes 42000.
            positionMsPlayer2 = (position * 1000).toLong()
        }
        return true
    }

    @JavascriptInterface
    fun onNoPlaying() {
        lastEventTimeMs = System.currentTimeMillis()
        // The idle result is ignored here; only its side effect of scheduling a seek update
        // matters.
        stopPlaybackIfIdle()
        if (PlayerService.playerView?.playing == true) {
            PlayerService.playerView?.playing = false
        }
        PlayerService.playerView?.run {
            transitionInProgress = false
        }
    }

    @JavascriptInterface
    fun onNoPlayingPlayer2() {
        ytPlayer.apply {
            // A no-playing event during a Player2 transition leaves playingPlayer2 unchanged, and
            // the transition flag is cleared either way.
            if (!transitionInProgressPlayer2 && playingPlayer2) playingPlayer2 = false
            transitionInProgressPlayer2 = false
        }
    }

    @JavascriptInterface
    fun onPlaying(position: Int, duration: Int): Boolean {
        lastEventTimeMs = System.currentTimeMillis()
        val newPositionMs = (position * 1000).toLong()

        // A repeated second returns true at once and skips all UI and option updates. For example,
        // 12 followed by 12 only refreshes lastEventTimeMs.
        if (newPositionMs == lastPositionMs) {
            return true
        }
        lastPositionMs = newPositionMs

        val durationMs = (duration * 1000).toLong()

        ytPlayer.seekBar?.progress = position

        val positionFormatted = TimeUtils.formatDuration(newPositionMs)
        val durationFormatted = TimeUtils.formatDuration(durationMs)

        BaseApplication.mainActivity?.let { mainActivity ->
            if (!mainActivity.isDestroyed && !mainActivity.isFinishing) {
                Options.positionMs = newPositionMs
                mainActivity.runOnUiThread(ProgressUpdater(durationMs, mainActivity, newPositionMs, positionFormatted, durationFormatted))
            }
        }

        // Both labels must exist, and they are set through the view's post, off the bridge thread.
        ytPlayer.textViewPosition?.let { textViewPos ->
            ytPlayer.textViewDuration?.let { textViewDur ->
                ytPlayer.post {
                    textViewPos.text = positionFormatted
                    textViewDur.text = durationFormatted
                }
            }
        }
        val hasPermission = PermissionHelper.hasOverlayPermission(PlayerService.instance)
        if (!hasPermission && !Options.pip) {
            // The web player must stay visible, so without an overlay or picture-in-picture it
            // is paused.
            BaseApplication.mainHandler.post { PlayerService.playerView?.pausePlayback() }
        }
        Options.positionMs = newPositionMs
        // Besides the duplicate case, the page gets false only when stopPlaybackIfIdle finds the
        // device idle.
        return !stopPlaybackIfIdle()
    }

    @JavascriptInterface
    fun onPlayerReady(position: Int, duration: Int) {
        ytPlayer.apply {
            ready = true
            transitionInProgress = false
        }
        BaseApplication.mainHandler.post { BaseApplication.mainActivity?.updatePlayButton() }

        // An action queued before the player became ready runs once. It is then replaced with
        // ProviderFactory.nullProvider, so a later ready event does not repeat it.
        PlayerService.instance?.pendingAction?.invoke()

        PlayerService.instance?.pendingAction = ProviderFactory.nullProvider
    }

    @JavascriptInterface
    fun onPlayerStateChangedToPlayingPlayer2() {
        ytPlayer.apply {
            transitionInProgressPlayer2 = false
            playingPlayer2 = true
            if (!playing) {
                // If Player2 starts while the main player is not playing, ErrorRunnable kind 1 is
                // posted to the main thread.
                BaseApplication.mainHandler.post(ErrorRunnable(this@YouTubeJsBridge, 1))
            }
        }
    }

    @JavascriptInterface
    fun onPlayerStateChangedToUnstartedOrAdsDisplayingPlayer2() { /* NOP */ }

    @JavascriptInterface
    fun onPlayerStateChangedToUnstartedOrAdsDisplaying() {
        PlayerService.playerView?.unstartedOrAdsDisplaying = true
    }

    @JavascriptInterface
    fun onPlayerStateChangedToCuedPlayer2() {
        ytPlayer.apply {
            transitionInProgressPlayer2 = false
            playingPlayer2 = false
        }
    }

    @JavascriptInterface
    fun onPlayerStateChangedToPausedPlayer2() {
        ytPlayer.apply {
            if (playingPlayer2) playingPlayer2 = false
        }
    }

    @JavascriptInterface
    fun onPlayerStateChangedToCued(position: Int, duration: Int, videoWidth: Int, videoHeight: Int) {
        // These are copies because the fallback below may replace them.
        var positionSec = position
        var durationSec = duration
        PlayerService.playerView?.let { if (it.unstartedOrAdsDisplaying) PlayerService.playerView?.unstartedOrAdsDisplaying = false }
        ytPlayer.transitionInProgress = false
        // The player reports no duration: fall back to the track's own duration text
        if (durationSec == 0 && (if (PlayerService.instance != null) PlayerService.getCurrentTrack() else null) != null) {
            val durationText = (if (PlayerService.instance != null) PlayerService.getCurrentTrack() else null)?.durationText ?: ""
            if (durationText.isNotBlank()) {
                // A negative parse result resets the duration to 0 and keeps the page's position.
                // Otherwise the position comes from the saved Options.positionMs, and a text
                // parsing to 215 gives durationMs 215000.
                durationSec = TimeUtils.parseDuration(durationText)
                if (durationSec < 0) {
                    durationSec = 0
                } else {
                    positionSec = TimeUtils.toSeconds(Options.positionMs)
                }
            }
        }
        val positionMs = (positionSec * 1000).toLong()
        val durationMs = (durationSec * 1000).toLong()
        ytPlayer.apply {
            val bar = seekBar
            val progress = TimeUtils.toSeconds(positionMs)
            val max = TimeUtils.toSeconds(durationMs)
            if (bar != null) {
                bar.max = max
                bar.progress = progress
            }
            currentPositionMs = positionMs
            this.durationMs = durationMs
        }
        if (AppContext.instance != null) {
            PlaybackController.durationMs = durationMs
        }
        BaseApplication.mainActivity?.let { mainActivity ->
            mainActivity.runOnUiThread(ProgressUpdater(durationMs, mainActivity, positionMs, TimeUtils.formatDuration(positionMs), TimeUtils.formatDuration(durationMs)))
        }
        // A cued player is not playing, so the flag and the play button are reset.
        PlayerService.playerView?.playing = false
        if (BaseApplication.mainActivity != null) {
            BaseApplication.mainHandler.post { BaseApplication.mainActivity?.updatePlayButton() }
        }
        PlayerService.instance?.let { PlayerService.mainHandler.post(PlayerTask2(it, 17)) }
    }

    @JavascriptInterface
    fun onPlayerStateChangedToPaused() {
        ytPlayer.apply {
            playing = false
            playbackActivated = false
        }
        // Scrobble kind 2 marks a pause, kind 0 marks playing and kind 3 marks next.
        if (Options.scrobbling) ScrobbleLauncher.sendScrobble(2)
        BaseApplication.mainHandler.post { BaseApplication.mainActivity?.updatePlayButton() }
    }

    @JavascriptInterface
    fun onPlayerStateChangedToPlaying(position: Int, duration: Int, videoWidth: Int, videoHeight: Int, errorCode: String?) {
        lastEventTimeMs = System.currentTimeMillis()
        if (errorCode != null) {
            // The lowercased code is compared with YoutubeConfig.externalError. A match posts
            // ErrorRunnable kind 0, but the rest of this handler still runs.
            if (errorCode.lowercase(Locale.getDefault()) == YoutubeConfig.externalError.value) {
                BaseApplication.mainHandler.post(ErrorRunnable(this, 0))
            }
        }

        PlayerService.playerView?.let { if (it.unstartedOrAdsDisplaying) PlayerService.playerView?.unstartedOrAdsDisplaying = false }
        val positionMs = (position * 1000).toLong()
        val durationMs = (duration * 1000).toLong()
        ytPlayer.apply {
            playing = true
            // playbackActivated stays false while progress is pushed and becomes true only at the
            // end of this block.
            playbackActivated = false
            val bar = seekBar
            val progress = TimeUtils.toSeconds(positionMs)
            val max = TimeUtils.toSeconds(durationMs)
            if (bar != null) {
                bar.max = max
                bar.progress = progress
            }
            currentPositionMs = positionMs
            this.durationMs = durationMs
            // PlaybackController's duration is only updated when the app context exists.
            if (AppContext.instance != null) {
                PlaybackController.durationMs = durationMs
            }
            BaseApplication.mainActivity?.let { mainActivity ->
                mainActivity.runOnUiThread(ProgressUpdater(durationMs, mainActivity, positionMs, TimeUtils.formatDuration(positionMs), TimeUtils.formatDuration(durationMs)))
            }
            playbackActivated = true
        }
        if (Options.scrobbling) ScrobbleLauncher.sendScrobble(0)
        BaseApplication.mainHandler.post { BaseApplication.mainActivity?.updatePlayButton() }
        PlayerService.instance?.loadRelatedTracks()
        PlayerService.instance?.let { PlayerService.mainHandler.post(PlayerTask2(it, 13)) }
        PlayerService.instance?.let { svc ->
            if (!PlayerService.isAllowedBrowser(svc.browserPackage)) {
                val activity = BaseApplication.mainActivity
                if (activity == null || activity.isDestroyed || activity.isFinishing) svc.launchMainActivity()
            }
        }
    }

}
