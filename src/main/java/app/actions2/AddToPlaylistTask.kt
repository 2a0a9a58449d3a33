/*
 * Writes the track into the playlist database on the database executor, then starts playback of it
 * in the last modified playlist. It then shows an "added to" toast naming the localized category,
 * and passes the category and track on to the activity's genre selection. withContext suspends
 * until the write block returns, so the write always runs before playback starts.
 */
package app.actions2

import app.database.PlaylistDbInit
import app.database.PlaylistRepository
import app.alerts.DialogHelper
import app.media3.getLocalizedName
import app.actions.DbExecutors
import app.actions.WriteBlock
import app.track.Track
import atradio.app.R
import com.at.MainActivity
import com.at.components.options.Options
import kotlinx.coroutines.withContext

suspend fun addToPlaylist(activity: MainActivity, item: Track, category: String?) {
    val context = activity
    withContext(DbExecutors.executor) {
        WriteBlock(
            context,
            PlaylistDbInit(item)
        )
    }
    val trackId = item.trackId
    val playlistId = Options.lastModifiedPlaylistId
    val coverArt = item.displayCoverArt
    PlaylistRepository.startPlayback(
        context,
        trackId,
        playlistId,
        coverArt
    )

    val prefix = context.getString(R.string.added_to)
    // A null category is looked up as an empty name through orEmpty. The localized name fills the
    // placeholder in the added_to string.
    val formatted = String.format(
        prefix,
        getLocalizedName(
            context,
            category.orEmpty()
        )
    )
    DialogHelper.postToastWithStyle(
        context,
        0,
        formatted
    )

    MainActivity.handleGenreSelection(
        activity,
        category,
        item
    )
}
