/*
 * Handles a click on a dialog button. Action 0 hands off to PlaybackDismissal.dismissPlayback. Any
 * other code marks playback as dismissed, schedules a delayed task and restarts playback if a stop
 * was requested.
 */
package app.alerts

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import com.applovin.impl.sdk.m0_2
import com.at.BaseApplication
import com.at.player.PlayerService
import app.actions2.PlaybackController

class ConfirmClickListener(private val activity: Activity, private val action: Int) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        when (action) {
            0 -> PlaybackDismissal.dismissPlayback(activity)
            else -> {
                PlaybackDismissal.dismissed = true
                // Runs on the main thread after 5000 ms.
                BaseApplication.mainHandler.postDelayed(m0_2(9), 5000)
                if (PlaybackController.isStopRequested) PlaybackController.startPlayback(
                    BaseApplication.mainActivity
                )
                // Like dismissPlayback, this branch ends by clearing the wake request and
                // cancelling notification 2.
                PlayerService.instance?.wakeRequested = false
                val um = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                um.cancel(2)
            }
        }
    }
}
