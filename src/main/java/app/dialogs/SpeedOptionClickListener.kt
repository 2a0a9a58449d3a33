/*
 * Handles the playback speed picker's buttons. Actions 0, 1 and 2 apply 1, 1.2 and 1.4 and set the
 * seek arc to the stored speed times 100, so a stored 1.2 gives 120. Any other action applies the
 * picker's own speed only if it differs from the stored one. Every action then finishes the
 * picker.
 */
package app.dialogs

import android.view.View
import com.at.components.options.Options
import com.at.ui.dialogs.PlaybackSpeedPicker

class SpeedOptionClickListener(@JvmField val picker: PlaybackSpeedPicker, @JvmField val action: Int) : View.OnClickListener {

    override fun onClick(view: View?) {

        when (action) {
            0 -> {
                PlaybackSpeedPicker.applySpeed(1f)
                picker.seekArc?.progress = (Options.playbackSpeed * 100).toInt()
                picker.finish()
            }
            1 -> {
                PlaybackSpeedPicker.applySpeed(1.2f)
                picker.seekArc?.progress = (Options.playbackSpeed * 100).toInt()
                picker.finish()
            }
            2 -> {
                PlaybackSpeedPicker.applySpeed(1.4f)
                picker.seekArc?.progress = (Options.playbackSpeed * 100).toInt()
                picker.finish()
            }
            else -> {
                if (Options.playbackSpeed != picker.speed) PlaybackSpeedPicker.applySpeed(picker.speed)
                picker.finish()
            }
        }
    }
}
