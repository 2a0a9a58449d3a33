/*
 * Turns text typed into the activity's start or end time field into a waveform pixel position and
 * redraws. Only a field that has focus is read, while PlaybackPositionUpdater only writes fields
 * without focus, so its setText calls do not feed back into the positions.
 */
package app.cutter

import android.text.Editable
import android.text.TextWatcher
import com.at.components.cutter.MediaEditActivity

class EditTimeTextWatcher(private val activity: MediaEditActivity) : TextWatcher {
    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
    }

    override fun afterTextChanged(s: Editable) {
        with(activity){
            if (startText?.hasFocus() == true) {
                try {
                    // For example "12.5" becomes the pixel offset for 12.5 seconds. Unparsable
                    // input such as "" or "." throws NumberFormatException, which leaves startPos
                    // unchanged.
                    startPos = waveformView!!.secondsToPixels(startText!!.text.toString().toDouble())
                    updateDisplay()
                } catch (e: NumberFormatException) {
                }
            }
            if (endText?.hasFocus() == true) {
                try {
                    endPos = waveformView!!.secondsToPixels(endText!!.text.toString().toDouble())
                    updateDisplay()
                } catch (e: NumberFormatException) {
                }
            }
        }
    }
}
