/*
 * Called on the main thread after a scan; when a live activity exists, it tells listeners to
 * reload offline lists and replays a waiting link.
 */
package app.media.sync

import android.net.Uri
import app.media.playlist.ReloadOfflineAdaptersEvent
import app.share.IntentRouter
import com.at.BaseApplication
import org.greenrobot.eventbus.EventBus

class ActivityPromptTask {

    fun run() {
        val appContext = BaseApplication.currentActivity

        // A destroyed or finishing activity gets nothing, not even the pending URI.
        if (appContext != null &&
            !appContext.isDestroyed &&
            !appContext.isFinishing
        ) {
            EventBus.getDefault().post(ReloadOfflineAdaptersEvent())

            if (IntentRouter.pendingUri !== Uri.EMPTY) {
                IntentRouter.handlePendingUri()
            }
        }
    }
}
