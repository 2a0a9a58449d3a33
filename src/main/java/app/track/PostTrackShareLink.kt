package app.track

import android.net.Uri
import app.actions2.ActivityActionRunnable
import app.feed2.TrackUrlResolver
import app.media3.YoutubeConfig
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PostTrackShareLink(private val act: MainActivity, private val track: Track) {
    internal suspend fun run() {
        var preferredName = withContext(Dispatchers.IO) { TrackUrlResolver(act, track).run() }
        if (preferredName.isBlank()) {
            // Fall back to a search link built from title and artist
            val socialSearch = YoutubeConfig.searchUrlPrefix.value
            // Title and artist are percent-encoded: "Song" and "Band" give the prefix plus "Song%20Band".
            preferredName = socialSearch + Uri.encode(track.title + " " + track.artist)
        }
        // The link action is posted through the activity's handler rather than run inside this
        // coroutine.
        act.mainHandler.post(ActivityActionRunnable(act, preferredName))
    }
}
