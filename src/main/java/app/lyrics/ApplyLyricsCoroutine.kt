/*
 * Confirms the edit with a toast, closes the activity, turns the lyrics option on, stores the new
 * text on the track, and then saves the options in the background.
 */
package app.lyrics

import androidx.appcompat.app.AppCompatActivity
import app.alerts.DialogHelper
import app.track.Track
import app.settings.OptionsPersister
import atradio.app.R
import com.at.components.options.Options
import kotlinx.coroutines.CoroutineScope

/**
 * Stores the new lyrics on [track] and closes [activity].
 */
class ApplyLyricsCoroutine(
    private val activity: AppCompatActivity,
    private val track: Track,
    private val lyrics: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DialogHelper.showToastInTopActivity(R.string.lyrics_updated)
        // finish only schedules the close, so activity still serves as the context for the save
        // below.
        activity.finish()
        Options.lyrics = true
        track.lyrics = lyrics
        OptionsPersister.saveAsync(activity)
    }
}
