package app.equalizer

import android.view.KeyEvent
import android.widget.CompoundButton
import app.alerts.DialogHelper
import app.actions2.PlaybackController
import atradio.app.R
import com.at.components.equalizer.EqActivity
import com.at.components.options.Options

/**
 * target must be an EqActivity when kind is 0. The minified build also had Material's own Chip
 * listener under other kinds; Chip forwards its checks itself, so no kind but 0 is built here.
 */
class ToggleListener(
    val target: KeyEvent.Callback, val kind: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // kind 0 is the equalizer switch
        when (kind) {
            0 -> {
                (target as EqActivity).apply {
                    Options.eqEnabled = isChecked
                    // Turning the equalizer on while the current track is not playable shows the
                    // non-YouTube notice instead of eq_on.
                    DialogHelper.showCenteredToast(
                        this,
                        if (isChecked) if (PlaybackController.isCurrentTrackPlayable()) R.string.eq_on else R.string.eq_works_for_non_youtube_only
                        else R.string.eq_off,
                        0
                    )
                    // The option is written first, so both the refresh and the service apply read
                    // the new value.
                    refreshControls()
                    EqActivity.applyEqToService()
                }
            }
        }
    }

}
