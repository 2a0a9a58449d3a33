/*
 * Turns horizontal pinch gestures into zoom steps on a WaveformView and copies the resulting view
 * state into the MediaEditActivity registered as the waveform's listener. onScaleBegin records the
 * starting span in waveform.lastSpan, and onScale compares each new span with it, zooming one
 * level for every 40-pixel change. lastSpan is reset after each step, so the next step needs
 * another 40 pixels of movement. The listener is cast to MediaEditActivity, so any other listener
 * type throws here.
 */
package app.cutter

import android.view.ScaleGestureDetector
import com.at.components.cutter.MediaEditActivity
import com.at.components.cutter.WaveformView

class ZoomGestureListener(val waveform: WaveformView) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val spanX = Math.abs(detector.getCurrentSpanX())
        // Example: lastSpan 100 and a current span of 145 give 45 > 40, so one zoomIn runs and
        // lastSpan becomes 145; spreading on to 190 triggers the next step.
        if (spanX - waveform.lastSpan > 40.0f) {
            val waveListener = this.waveform.listener
            if (waveListener != null) {
                val activity = waveListener as MediaEditActivity
                activity.waveformView?.zoomIn()
                // start, end, the length for the new zoom level and the offset are copied from the
                // view into the activity before updateDisplay runs, so the activity's fields match
                // the view's new zoom level.
                activity.startPos = activity.waveformView!!.start
                activity.endPos = activity.waveformView!!.end
                val view = activity.waveformView!!
                activity.maxPos = view.zoomLevelLengths!![view.zoomLevel]
                val offset = activity.waveformView!!.offset
                activity.offset = offset
                activity.offsetGoal = offset
                activity.updateDisplay()
            }
            this.waveform.lastSpan = spanX
        }
        // This compares against lastSpan as just updated by the zoom-in branch, so a single event
        // triggers at most one of the two steps.
        if (spanX - this.waveform.lastSpan < -40.0f) {
            val waveListener = this.waveform.listener
            if (waveListener != null) {
                val activity = waveListener as MediaEditActivity
                activity.waveformView?.zoomOut()
                activity.startPos = activity.waveformView!!.start
                activity.endPos = activity.waveformView!!.end
                val view = activity.waveformView!!
                activity.maxPos = view.zoomLevelLengths!![view.zoomLevel]
                val offset = activity.waveformView!!.offset
                activity.offset = offset
                activity.offsetGoal = offset
                activity.updateDisplay()
            }
            this.waveform.lastSpan = spanX
        }
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        detector.getCurrentSpanX()
        // Returning true lets the detector go on with the gesture; the span at this moment is the
        // baseline for the first step.
        waveform.lastSpan = Math.abs(detector.getCurrentSpanX())
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        detector.getCurrentSpanX()
    }
}
