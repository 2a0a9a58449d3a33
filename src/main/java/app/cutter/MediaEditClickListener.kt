/*
 * Dispatches a view click by the action code set at construction. 0 plays from the start marker. 1
 * and 2 seek 5 seconds back or forward while playing, or focus a marker when stopped. 3 and 4 move
 * the start or end to the playback position. 5 goes back. 6, 7 and any other code call
 * saveRingtone with 1, 4 and 2.
 */
package app.cutter

import android.view.View
import com.at.components.cutter.MediaEditActivity

class MediaEditClickListener(private val activity: MediaEditActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when(action){
            0-> with(activity){
                onPlay(startPos)
            }
            1-> with(activity){
                if (isPlaying) {
                    // The seek is clamped to the play range. For example, at 3200 ms with
                    // playStartMs 1000, 3200 minus 5000 is -1800, which becomes 1000.
                    var newPos = player!!.getCurrentPosition() - 5000
                    if (newPos < playStartMs) newPos = playStartMs
                    player?.seekTo(newPos)
                } else {
                    startMarker?.requestFocus()
                    markerFocus(startMarker)
                }
            }
            2 ->with(activity){
                if (isPlaying) {
                    var newPos = player!!.getCurrentPosition() + 5000
                    // Likewise the forward seek never passes playEndMs.
                    if (newPos > playEndMs) newPos = playEndMs
                    player?.seekTo(newPos)
                } else {
                    endMarker?.requestFocus()
                    markerFocus(endMarker)
                }
            }
            3-> with(activity){
                if (isPlaying) {
                    startPos = waveformView!!.millisecsToPixels(player!!.getCurrentPosition())
                    updateDisplay()
                }
            }
            4-> with(activity){
                if (isPlaying) {
                    endPos = waveformView!!.millisecsToPixels(player!!.getCurrentPosition())
                    updateDisplay()
                    // Setting the end marker also pauses playback.
                    handlePause()
                }
            }
            5-> with(activity){
                onBackPressed()
            }
            6-> with(activity){
                saveRingtone(1)
            }
            7-> with(activity){
                saveRingtone(4)
            }
            else->with(activity){
                // Every code outside 0 to 7 lands here.
                saveRingtone(2)
            }
        }

    }
}
