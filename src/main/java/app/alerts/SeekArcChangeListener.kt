package app.alerts

import com.at.components.CircularTimePicker
import com.at.components.seekark.SeekArc
import com.at.ui.dialogs.PlaybackSpeedPicker
import seekarc.OnSeekArcChangeListener

/**
 * Arc listener of the two picker screens; [kind] 0 is the sleep-timer picker (progress in whole
 * minutes), 1 the playback speed picker (progress is the speed times 100).
 */
class SeekArcChangeListener(val owner: Any, val kind: Int) : OnSeekArcChangeListener {

    override fun onProgressChanged(seekArc: SeekArc, progress: Int, fromUser: Boolean) {
        when (kind) {
            0 -> (owner as CircularTimePicker).progressText?.text = progress.toString()
            else -> {
                val picker = owner as PlaybackSpeedPicker
                // A speed of 0 cannot be played, so the arc's lowest value gives 0.1x.
                picker.speed = maxOf(progress, 10) / 100f
                picker.progressText?.text = picker.speed.toString()
            }
        }
    }

    override fun onStartTrackingTouch() {
    }

    override fun onStopTrackingTouch() {
    }
}
