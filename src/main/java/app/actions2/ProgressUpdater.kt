/*
 * Applies one fixed snapshot of playback progress to the main activity's views as a Runnable:
 * duration, position, title and artist are set at construction and only written to the UI, never
 * read back.
 */
package app.actions2

import android.widget.ProgressBar
import app.media3.TimeUtils
import app.media3.setVisibleOrInvisible
import atradio.app.R
import com.at.MainActivity
import com.at.components.options.Options

class ProgressUpdater(private val duration: Long,
                      private val activity: MainActivity,
                      private val position: Long,
                      private val title: String,
                      private val artist: String) : Runnable {
    override fun run() {
        // A duration of 0 or below counts as unknown: the duration view is hidden and the seek bar
        // max becomes 0.
        val isDurationValid: Boolean = duration.compareTo(0) > 0
        activity.durationView.setVisibleOrInvisible(isDurationValid)
        var sb: ProgressBar? = activity.progressSeekBar
        if (sb != null) {
            sb.setMax(if (isDurationValid) TimeUtils.toSeconds(duration) else 0)
        }
        sb = activity.progressSeekBar
        if (sb != null) {
            sb.setProgress(TimeUtils.toSeconds(position))
        }
        if (activity.durationView2 != null) {
            activity.durationView2!!.text = title
        }
        if (activity.durationView != null) {
            activity.durationView!!.text = artist
        }
        if (PlaybackController.isStopRequested && !activity.isSeeking) {
            activity.setPlayIcon(R.drawable.ic_pause_24)
        }
        if (isDurationValid && activity.isPlayerExpanded &&
            Options.lyrics) {
            // scroll the lyrics in proportion to the playback progress
            val progress = position / duration.toDouble()
            val f = activity.lyricsFragment
            if (f != null) {
                if (Options.lyricsAutoScroll) {
                    var lineToScroll = (f.lineCount.value * progress).toInt()
                    f.scrollPosition.value = lineToScroll
                }
            }
        }
    }
}
