package app.dialogs

import app.common.AppUtils
import com.at.MainActivity

internal class ShowPlaylistDialogLambda(private val dialog: AddToPlaylistDialog, private val activity: MainActivity) {
    /**
     * Opens the new-playlist dialog in the owning dialog's scope, passing its selectionCallback
     * through.
     */
    suspend operator fun invoke() {
        AppUtils.showNewPlaylistDialog(dialog.lifecycleScope, activity, dialog.selectionCallback)
    }
}
