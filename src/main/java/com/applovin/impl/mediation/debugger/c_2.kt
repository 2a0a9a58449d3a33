/*
 * Routes a dialog click to one of several actions picked by the integer code, casting the stored
 * target to the type that action needs. Codes 2 and 5 dismiss the dialog here and the others do
 * not, while an unlisted code does nothing.
 */
package com.applovin.impl.mediation.debugger

import app.player.SplitScreen
import android.content.DialogInterface
import android.view.View
import atradio.app.R
import com.at.BaseApplication
import com.at.SettingsActivity
import com.at.components.equalizer.EqActivity
import com.at.components.options.Options
import com.at.player.PlayerService
import com.at.player.refreshFloatingWindow
import app.track.Track
import app.media3.setMaxBrightness
import app.actions2.Analytics
import app.actions2.MainActivityTask
import app.actions2.PlaybackController
import app.util.ResultUtils

// Click listener shared by several dialogs; [a] selects the action and [b] holds its target.
class c_2(@JvmField val b: Any, @JvmField val a: Int) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, size: Int) {
        when(a) {
            2 -> {
                // A target that is not a String throws here, before the dialog is dismissed.
                val url = b as String
                di.dismiss()
                PlayerService.instance?.openExternal(url)
                BaseApplication.mainActivity?.apply {
                    // Pending pocket-mode callbacks are cleared and the handler is dropped before
                    // brightness is raised and the power-saver overlay is hidden.
                    ResultUtils.pocketModeHandler?.run { ResultUtils.clearCallbacks(this) }; ResultUtils.pocketModeHandler = null
                    setMaxBrightness()
                    findViewById<View>(R.id.pp_power_saver_pip_base).visibility = View.GONE
                    restorePipState()
                    if (isPlayerExpanded)
                        // Task code 10 runs 500 ms later, and just when the player is expanded.
                        mainHandler.postDelayed(MainActivityTask(this, 10), 500)
                }
            }
            3 -> (b as SettingsActivity).apply {
                // The clicked item index becomes the size option, so choosing the third item
                // stores 2, which is logged below as settings_popup_size_2.
                Options.size = size
                refreshSettingViews()
                if (PlaybackController.isPreparing) {
                    val _size = Options.size
                    PlayerService.instance?.apply {
                        Options.size = _size
                        // A window being dragged just reapplies its size; otherwise the sizes are
                        // recomputed before the window is refreshed.
                        if (dragging) applyFloatingSize() else { PlayerService.playerView?.computeSizes(this); refreshFloatingWindow(true) }
                    }
                }
                Analytics.logEvent("settings_popup_size_" + Options.size)
            }
            4 -> (b as EqActivity).apply {
                saveBandLevels(true)
                presetGallery?.setAnimationDuration(1000)
                presetGallery?.setSelection(customPresetIndex, true)
                scheduleRefresh()
                EqActivity.applyEqToService()
            }
            5 -> (b as PlayerService).apply {
                urlDialogShown = false
                onUrlDialogDeclined()
                di.dismiss()
            }
            6 -> SplitScreen.play(b as Track)
        }
    }
}
