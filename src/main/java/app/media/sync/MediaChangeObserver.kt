package app.media.sync

import ai.AppUtils
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import app.actions2.Analytics
import wg.g0_2
import wg.r0_2

class MediaChangeObserver(
    val context: Context,
    val scanner: AppUtils,
    val handler: Handler
) : ContentObserver(handler), Runnable {

    override fun onChange(selfChange: Boolean) {
        // bursts of changes are collapsed into a single delayed rescan
        handler.removeCallbacks(this)
        // Each new change restarts the 500 ms wait, so a steady stream of changes postpones the
        // rescan.
        handler.postDelayed(this, 500L)
    }

    override fun run() {
        Analytics.launch(g0_2.a(r0_2.c)) {
            ObserverScanTask(context, scanner).run()
        }
    }
}
