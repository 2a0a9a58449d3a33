/*
 * Loads a track's cover art into the given image view, with its progress bar and chart-position
 * callback, and only then starts the activity's playback service.
 */
package app.media3

import android.content.Context
import android.widget.ImageView
import android.widget.ProgressBar
import com.at.MainActivity
import app.track.Track

suspend fun loadArtworkTask(
    context: Context,
    track: Track,
    albumImage: ImageView,
    progressBar: ProgressBar,
    updateChartPosition: () -> Unit,
    activity: MainActivity
) {
    MediaUtils.loadCoverArt(
        context,
        track,
        albumImage,
        progressBar,
        updateChartPosition
    )
    activity.initPlaybackService()
}
