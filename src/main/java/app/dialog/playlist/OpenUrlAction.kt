/*
 * Takes the text entered in the URL dialog, ignores input that is not a String, extracts an id
 * through IntentRouter and opens it as a YouTube playlist; instance is the single shared object
 * used as the dialog's action.
 */
package app.dialog.playlist

import app.search.SearchLauncher
import app.share.IntentRouter

class OpenUrlAction : (Any?) -> Unit {
    override fun invoke(input: Any?) {
        if (input !is String) {
            return
        }
        val targetVideoId = IntentRouter.extractVideoId(input, true)
        // An empty result means no id was found, so nothing opens.
        if (targetVideoId.length > 0) {
            SearchLauncher.openYoutubePlaylist(
                targetVideoId,
                false,
                "",
                -1L,
                true,
                false
            )
        }
    }

    companion object {
        val instance:OpenUrlAction = OpenUrlAction()
    }
}
