/*
 * Opens the artist or source page for a track, taking only the first matching branch in this
 * order: YouTube, Hearthis, Spreaker, podcast, Jamendo, then station or non-playlist. Fetching
 * runs on Dispatchers.IO and openers that touch the UI run on Dispatchers.Main. Most branches read
 * BaseApplication.mainActivity first and return silently when it is null, destroyed or finishing.
 */
package app.track

import androidx.lifecycle.lifecycleScope
import app.actions2.Analytics
import app.alerts.DialogHelper
import app.search.PlaylistFetcher
import app.search.SearchLauncher
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OpenTrackSourceTask(private val act: MainActivity, private val track: Track) {
    suspend fun run() {
        val interruptActivity = act
        // This runs before branching, so the sheet collapses even if no branch matches or a branch
        // returns early.
        interruptActivity.collapseBottomSheet()
        if (track.isYouTube) {
            // Both steps share this holder: UriFetcher fills it on IO, and YoutubeArtistOpener
            // reads it on Main only after the first block has returned.
            val sourceUrl1 = Ref.ObjectRef<Any?>()
            withContext(Dispatchers.IO) { UriFetcher(sourceUrl1, track).invoke(this) }
            withContext(Dispatchers.Main) { YoutubeArtistOpener(sourceUrl1, track, interruptActivity).invoke(this) }
        } else if (track.isHearthis) {
            // The artist is the first path segment of the track's URL
            val match = Regex("https://.*?/(.*?)/").find(track.urlId)
            val band = match?.groupValues?.get(1) ?: ""
            if (band.isNotBlank()) {
                SearchLauncher.openArtist(band)
            } else {
                DialogHelper.postToastRes(interruptActivity, R.string.no_results, 1)
            }
            Analytics.logEvent("go_to_artist_hearthis")
        } else if (track.isSpreaker) {
            val context = BaseApplication.mainActivity
            if (context == null || context.isDestroyed || context.isFinishing) {
                return
            }
            withContext(Dispatchers.IO) { SpreakerArtistOpener(context, track).invoke(this) }
        } else if (track.isPodcast) {
            val context = BaseApplication.mainActivity
            if (context == null || context.isDestroyed || context.isFinishing) {
                return
            }
            withContext(Dispatchers.IO) { PodcastArtistOpener(context, track).invoke(this) }
        } else if (track.isJamendo) {
            val scope = interruptActivity.lifecycleScope
            val lastSearchTerm = track.urlId
            val context = BaseApplication.mainActivity
            if (context != null && !context.isDestroyed && !context.isFinishing) {
                // The fetch is launched in the activity's lifecycle scope and is not awaited, so
                // run returns before it ends. The event below is logged even when the launch is
                // skipped.
                scope.launch(Dispatchers.IO) { PlaylistFetcher(context, track, lastSearchTerm).run() }
            }
            Analytics.logEvent("go_to_artist_jamendo")
        } else if (track.isStation or track.isNotPlaylist) {
            val context = BaseApplication.mainActivity
            if (context == null || context.isDestroyed || context.isFinishing) {
                return
            }
            val sourceUrl1 = Ref.ObjectRef<Any>();
            val title = context.currentPlaylistTitle
            // A blank current playlist title ends the action without any feedback.
            if (title.isBlank()) {
                return
            }
            withContext(Dispatchers.IO) { SearchAndPlayTask(context, title, interruptActivity, sourceUrl1).run() }
        }
    }
}
