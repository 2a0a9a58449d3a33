/*
 * Handles a dialog being cancelled, and the action code given at construction picks the reaction.
 * The context must match that code: an Activity for 0, or the PlayerService for 1.
 */
package app.alerts

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import com.at.components.options.Options
import com.at.player.PlayerService
import app.settings.OptionsPersister

class CancelListener(private val context: Context, private val action: Int) : DialogInterface.OnCancelListener {

    override fun onCancel(di: DialogInterface) {
        when (action) {
            0 -> {
                val activity = context as Activity
                PlayerService.instance?.wakeRequested = false
                val um = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                um.cancel(2)
            }
            1 -> {
                (context as PlayerService).urlDialogShown = false
            }
            else -> {
                Options.executionCount = 0
                // In the default case each cancel multiplies the factor by four, so a factor of 1
                // becomes 4 and then 16.
                Options.executionCountFactor = Options.executionCountFactor * 4
                OptionsPersister.saveAsync(context)
            }
        }
    }
}
