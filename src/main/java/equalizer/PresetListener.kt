package equalizer

import android.view.View
import android.widget.AdapterView
import com.at.components.equalizer.EqActivity
import com.at.components.equalizer.EqSurface
import com.at.components.options.Options

/**
 * Listens to the preset gallery and to band drags on the surface of an EqActivity.
 */
class PresetListener(val activity: EqActivity) : AdapterView.OnItemSelectedListener, EqSurface.BandListener {

    /** The gallery has reported its first selection, the one it starts with. */
    private var started = false

    /**
     * A preset picked by the user is stored, turns the equalizer on, reaches the player and
     * animates the bands to its levels. The gallery's first selection and a selection of the
     * stored preset (set by refreshControls, a band drag or reset) only show the levels.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        with(activity) {
            selectedPresetIndex = position
            val first = !started
            started = true
            if (first || position == Options.eqPresetIndex) {
                presetChanged = false
                EqActivity.applyPresetBands(this, false)
                return
            }
            presetChanged = false
            Options.eqPresetIndex = position
            // enableEqualizer pushes the settings to the player itself when it turns it on
            if (Options.eqEnabled) EqActivity.applyEqToService() else EqActivity.enableEqualizer(this)
            EqActivity.applyPresetBands(this, true)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Dragged levels become the custom preset: they are stored, the gallery moves to the custom
     * entry and the equalizer is turned on with them.
     */
    override fun onBandLevelChanged(band: Int, level: Float) {
        with(activity) {
            saveBandLevels(false)
            selectedPresetIndex = customPresetIndex
            presetGallery?.setSelection(customPresetIndex)
            if (Options.eqEnabled) EqActivity.applyEqToService() else EqActivity.enableEqualizer(this)
        }
    }
}
