/*
 * Reacts to screen broadcasts for the web player. Screen off pauses playback or an unstarted or ad
 * state, may take a wake lock and shows the floating view; screen on may post a PlaybackRunnable
 * while the keyguard is up; user present restores the overlay.
 */
package app.player

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import app.actions2.Analytics
import app.web.getWebView
import com.at.BaseApplication
import com.at.components.options.Options
import com.at.player.PlayerService

class ScreenStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val webView = context.applicationContext.getWebView() ?: return
        if (intent.action == Intent.ACTION_SCREEN_OFF) {
            // A playing video is paused through the main handler, while the unstarted or ad case
            // calls JavaScript directly, plus the second player's variant in debug mode.
            if (webView.playing || webView.unstartedOrAdsDisplaying) {
                if (webView.playing) {
                    BaseApplication.mainHandler.post { webView.pausePlayback() }
                } else if (webView.unstartedOrAdsDisplaying) {
                    webView.loadUrl("javascript:pauseWithoutPlayingCheck();")
                    if (BaseApplication.debugMode) {
                        webView.loadUrl("javascript:pauseWithoutPlayingCheckPlayer2();")
                    }
                }
                PlayerService.instance?.scheduleSeekUpdate()
            }
            // The wake lock needs both a service instance and an active pocket screen.
            if (PlayerService.instance != null && PlayerService.isPocketScreenActive()) {
                PlayerService.instance?.acquireWakeLock()
            }
            if (PlayerService.overlayHidden) return
            // With a running service, the floating view is shown only if it exists and is attached
            // to a parent.
            if (PlayerService.instance != null && ((PlayerService.floatingView == null) || (PlayerService.floatingView?.parent == null))) {
                return
            }
            PlayerService.instance?.setFloatingVisible(true)
        } else if (intent.action == Intent.ACTION_SCREEN_ON) {
            Analytics.disableFlag1 = false
            PlayerService.instance?.run {
                val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
                if (km?.inKeyguardRestrictedInputMode() == true && !PlayerService.overlayHidden) {
                    val overlayState = PlayerService.overlayTypeHigh
                    // The runnable is posted only below Android 8.0 with picture-in-picture off,
                    // using the high overlay type.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !Options.pip) {
                        PlayerService.mainHandler.post(PlaybackRunnable(this, overlayState))
                    }
                }
            }
        } else if (intent.action == Intent.ACTION_USER_PRESENT) {
            Analytics.disableFlag1 = false
            PlayerService.instance?.wakeRequested = false
            PlayerService.instance?.restoreOverlay(true)
        }
    }

}
