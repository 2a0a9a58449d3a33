/*
 * Handles choices from the player's option dialog by the clicked index: 0 to 5 control playback or
 * open screens, 6 to 9 set the player size, and 10 adds a bookmark. Every choice, including an
 * index outside 0 to 10, ends with the dialog dismissed.
 */
package app.player

import android.content.DialogInterface
import android.content.Intent
import app.core.AppContext
import app.util.AppHelpers
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.at.player.PlayerService

class PlayerMenuClickListener(
    private val service: PlayerService,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> service.showPocketScreen()
            1 -> service.playPrevious()
            2 -> service.togglePlayback()
            3 -> service.playNext(true)
            4 -> service.openAppActivity(true)
            5 -> {
                // NEW_TASK is required to start an activity from a service context. CLEAR_TOP
                // removes activities above an existing MainActivity so that one comes forward.
                service.startActivity(Intent(service, MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                })
            }

            // Player size options
            6 -> {
                Options.size = 0
                Options.size = 0
                // Indices 6 to 9 store sizes 0 to 3. When the player is docked, the view
                // recomputes its sizes from the new option before the layout update. While it is
                // dragged as a floating window, the service applies the floating size instead.
                if (!service.dragging) {
                    PlayerService.playerView?.computeSizes(service)
                    service.updateLayout(true)
                } else {
                    service.applyFloatingSize()
                }
            }

            7 -> {
                Options.size = 1
                Options.size = 1
                if (!service.dragging) {
                    PlayerService.playerView?.computeSizes(service)
                    service.updateLayout(true)
                } else {
                    service.applyFloatingSize()
                }
            }

            8 -> {
                Options.size = 2
                Options.size = 2
                if (!service.dragging) {
                    PlayerService.playerView?.computeSizes(service)
                    service.updateLayout(true)
                } else {
                    service.applyFloatingSize()
                }
            }

            9 -> {
                Options.size = 3
                Options.size = 3
                if (!service.dragging) {
                    PlayerService.playerView?.computeSizes(service)
                    service.updateLayout(true)
                } else {
                    service.applyFloatingSize()
                }
            }

            // The bookmark is added only when an application context exists and a main activity is
            // currently set.
            10 -> AppContext.application?.let { application ->
                if (BaseApplication.mainActivity != null) {
                    AppHelpers.addBookmark(application)
                }
            }
        }
        dialog.dismiss()
    }
}
