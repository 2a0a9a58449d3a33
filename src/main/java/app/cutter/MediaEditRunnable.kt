/*
 * Runs UI-thread steps for the edit activity, chosen by an action code. 0 and 1 mark widths or
 * heights valid and show a marker. 2 redraws. 3 and any unlisted code show infoContent. 4 sets up
 * the waveform after loading. 5 shows a generic error alert.
 */
package app.cutter

import atradio.app.R
import com.at.components.cutter.MediaEditActivity

class MediaEditRunnable(private val activity: MediaEditActivity, private val action: Int) : Runnable {
    override fun run() {
        with(activity){
            when(action){
                0-> with(activity){
                    mWidthsAreValid = true
                    startMarker!!.alpha = 1f
                }
                1-> with(activity){
                    mHeightsAreValid = true
                    endMarker!!.alpha = 1f
                }
                2-> with(activity) {
                    updateDisplay()
                }
                3-> with(activity){
                    infoText?.text = infoContent
                }
                4-> with(activity){
                    waveformView?.setSoundFile(soundFile)
                    waveformView?.let { view ->
                        // reset the cached heights and scale the text to the screen density
                        view.cachedHeights = null
                        view.density = density
                        view.textPaint.textSize = 12 * density
                        view.invalidate()
                    }
                    // maxPos is the waveform length in pixels at the current zoom level, or 0
                    // without a waveform view.
                    maxPos = waveformView?.let { view -> view.zoomLevelLengths!![view.zoomLevel] } ?: 0
                    // Setting -1 marks both positions as not yet shown, so the next
                    // PlaybackPositionUpdater run rewrites the time fields.
                    lastDisplayedStartPos = -1
                    lastDisplayedEndPos = -1
                    touchDragging = false
                    offset = 0
                    offsetGoal = 0
                    flingVelocity = 0
                    startPos = waveformView!!.secondsToPixels(0.0)
                    // The first selection covers 0 to 15 seconds. For a 10-second file, endPos is
                    // clamped to maxPos.
                    endPos = waveformView!!.secondsToPixels(15.0)
                    if (endPos > maxPos) endPos = maxPos
                    // A missing sound file leaves empty text in the type, rate and bitrate slots.
                    fileInfo = "${soundFile?.fileType ?: ""}, ${soundFile?.sampleRate ?: ""} Hz, ${soundFile?.avgBitrateKbps ?: ""} kbps, ${formatTime(maxPos)} ${resources.getString(R.string.seconds)}"
                    infoText?.text = fileInfo
                    updateDisplay()
                }
                5->with(activity){
                    // A new Exception with no message stands in for the error.
                    val err = Exception()
                    showFinalAlert(err,resources.getText(R.string.error))
                }
                else->with(activity){
                    // SaveRingtoneThread's action 6 also ends up here.
                    infoText?.text = infoContent
                }
            }

        }
    }

}
