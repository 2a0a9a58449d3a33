package files

import android.net.Uri
import app.share.IntentRouter

/**
 * The audio or video file last shared to the app, kept until it is imported. [Uri.EMPTY] when
 * there is none.
 */
object PendingFile {
    var uri: Uri = Uri.EMPTY

    /**
     * Imports the pending file now (storage permission granted).
     */
    fun process() {
        IntentRouter.showPendingPrompt()
    }
}
