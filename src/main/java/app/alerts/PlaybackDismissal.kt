/*
 * Dismisses playback alerts and brings an activity up over the lock screen. dismissPlayback uses
 * the pip option to choose between audio controls and the pocket screen, then clears the player's
 * wake request and cancels notification 2. wakeAndShowOverLock turns the screen on, asks for the
 * keyguard to be dismissed and gives a short vibration. ConfirmClickListener sets the dismissed
 * flag.
 */
package app.alerts

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.os.Vibrator
import android.app.KeyguardManager
import android.view.WindowManager
import app.actions2.CrashReporter
import android.os.VibrationEffect
import com.at.BaseApplication
import com.at.components.options.Options
import com.at.player.PlayerService

object PlaybackDismissal {
    @JvmField
    var dismissed: Boolean = false

    @JvmStatic
    fun dismissPlayback(activity: Activity) {
        if (Options.pip) {
            val pm = activity.getSystemService(Context.POWER_SERVICE) as PowerManager?
            if (pm != null) {
                // If reading the screen state throws, the error is reported and the screen counts
                // as not interactive, so no controls are shown.
                val interactive = try {
                    pm.isInteractive
                } catch (ex: java.lang.Exception) {
                    CrashReporter.report(ex, false)
                    false
                }
                if (interactive) BaseApplication.mainActivity?.showAudioControls()
            }
        } else {
            PlayerService.instance?.showPocketScreen()
        }
        PlayerService.instance?.wakeRequested = false
        val um = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        um.cancel(2)
    }

    @JvmStatic
    fun wakeAndShowOverLock(activity: Activity) {
        // From API 27 the activity methods take the place of the window flags used on older
        // releases.
        if (Build.VERSION.SDK_INT >= 27) {
            activity.setShowWhenLocked(true)
            activity.setTurnScreenOn(true)
            val km = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
            if (km != null) {
                km.requestDismissKeyguard(activity, null)
            }
        } else {
            activity.window.addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            )
        }

        // Vibration errors are reported and caught so they do not stop the wake-up. The pulse
        // lasts 100 ms on both paths.
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                val vibrator =
                    activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
                vibrator?.vibrate(VibrationEffect.createOneShot(100L, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                val vibrator =
                    activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
                vibrator?.vibrate(100)
            }
        } catch (ex: java.lang.Exception) {
            CrashReporter.report(ex, false)
        }
    }
}
