/*
 * A repeating Runnable whose work depends on kind. Kind 0 reposts itself on mainHandler every
 * second. On each tick it refreshes the window type and posts PlayerTask2 with code 25 while the
 * floating player is dragged soon after start with a positive size. Any other kind polls on
 * service.keyguardHandler until the screen is interactive and unlocked. It then tells the web
 * player to play and clears that handler, which ends the loop.
 */
package app.player

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.PowerManager
import app.actions2.CrashReporter
import com.at.player.PlayerService
import com.at.player.PlayerService.Companion.mainHandler

class PlaybackTickerTask(
    private val service: PlayerService,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                if (service.dragging && service.wasStartedRecently()) {
                    val params = service.floatingParams
                    if (params != null && params.height > 0 && params.width > 0) {
                        mainHandler.post(PlayerTask2(service, 25))
                    }
                }
                service.refreshWindowType()
                mainHandler.postDelayed(this, 1000L)
            }

            // Waits until the screen is on and unlocked, then resumes the video
            else -> try {
                val powerManager = service.getSystemService(Context.POWER_SERVICE) as PowerManager?
                val interactive = powerManager != null && try {
                    powerManager.isInteractive
                } catch (e: Exception) {
                    CrashReporter.report(e, false)
                    false
                }
                if (interactive) {
                    val keyguardManager = service.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
                    if (keyguardManager == null || !keyguardManager.inKeyguardRestrictedInputMode() || Build.VERSION.SDK_INT < 26) {
                        val view = PlayerService.playerView
                        if (view != null && view.ready) {
                            view.loadUrl("javascript:player.playVideo();")
                        }
                        // Clearing and nulling the handler stops the loop, because the repost
                        // below goes through keyguardHandler and does nothing once it is null.
                        service.keyguardHandler?.removeCallbacksAndMessages(null)
                        service.keyguardHandler = null
                        return
                    }
                }
                service.keyguardHandler?.postDelayed(this, 1000L)
            } catch (e: Exception) {
                // Any other failure also ends polling, after it is reported.
                service.keyguardHandler?.removeCallbacksAndMessages(null)
                service.keyguardHandler = null
                CrashReporter.report(e, false)
            }
        }
    }
}
