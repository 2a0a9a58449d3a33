package app.lyrics

import androidx.appcompat.app.AppCompatActivity
import app.notify.Toasts
import app.track.TrackInfo
import app.settings.OptionsPersister
import atradio.app.R
import com.at.components.options.Options
import kotlinx.coroutines.CoroutineScope

/**
 * Stores the new lyrics on [track] and closes [activity].
 */
class ApplyLyricsCoroutine(
    private val activity: AppCompatActivity,
    private val track: TrackInfo,
    private val lyrics: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toasts.showToast(R.string.lyrics_updated)
        activity.finish()
        Options.lyrics = true
        track.lyrics = lyrics
        OptionsPersister.saveAsync(activity)
    }
}
