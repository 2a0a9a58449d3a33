package app.media.sync

import app.common.AppUtils
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * A ContentObserver that restarts a 500 ms timer on the handler at each change; when the timer
 * fires, run starts an ObserverScanTask in a new IO scope.
 */
class MediaChangeObserver(
    val context: Context,
    val scanner: AppUtils,
    val handler: Handler
) : ContentObserver(handler), Runnable {

    override fun onChange(selfChange: Boolean) {
        // bursts of changes are collapsed into a single delayed rescan
        handler.removeCallbacks(this)
        // For example, changes at 0, 200 and 400 ms give a single scan at 900 ms.
        handler.postDelayed(this, 500L)
    }

    override fun run() {
        CoroutineScope(Dispatchers.IO).launch {
            ObserverScanTask(context, scanner).run()
        }
    }
}
