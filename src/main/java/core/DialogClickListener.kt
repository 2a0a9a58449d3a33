package core

import android.app.Dialog
import android.content.DialogInterface
import app.actions2.PlaybackController
import app.settings.OptionsPersister
import com.at.components.options.Options

/**
 * Dialog buttons of the track list's video prompts. kind 0 is "don't ask again" of the WebView
 * install prompt and stores that choice; kind 8 is "stop" of the split-screen question and stops
 * playback. Any other kind only closes the dialog.
 */
class DialogClickListener(val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                Options.systemWebViewMissingDoNotAskAgain = true
                // Saved at once, so the choice outlasts the process.
                (dialog as? Dialog)?.context?.let { OptionsPersister.saveAsync(it) }
            }
            8 -> PlaybackController.stopPlayback(true)
        }
    }
}
