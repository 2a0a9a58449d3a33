/*
 * Every 100 ms, writes the start and end positions as times into their fields when they changed. A
 * field with focus is skipped so that typing is not overwritten. The runnable reposts itself on
 * each run.
 */
package app.cutter

import com.at.components.cutter.MediaEditActivity

class PlaybackPositionUpdater(private val activity: MediaEditActivity) : Runnable {
    override fun run() {
        with(activity){
            if (startPos != lastDisplayedStartPos) {
                if (!startText!!.hasFocus()) {
                    startText?.setText(formatTime(startPos))
                    // The last-shown value updates only after a write, so a skipped field is
                    // refreshed once it loses focus.
                    lastDisplayedStartPos = startPos
                }
            }
            if (endPos != lastDisplayedEndPos) {
                if (!endText!!.hasFocus()) {
                    endText?.setText(formatTime(endPos))
                    lastDisplayedEndPos = endPos
                }
            }
            handler?.postDelayed(this@PlaybackPositionUpdater, 100)
        }
    }
}
