/*
 * Loads local tracks into a new Playlist on the IO dispatcher, then puts its tracks into the
 * adapter and refreshes it in the caller's context.
 */
package app.dialogs

import app.playlist.Playlist
import app.track.TrackListLoader
import com.at.components.options.Options
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun resultLoaderCoroutine(adapter:TracksAdapter) {
    val pl = Playlist()
    adapter.fragment?.context?.run {
       withContext(Dispatchers.IO, TrackListLoader(Options.localTracksOrder, this@run, pl, true))
    }
    adapter.run {
        tracks = pl.tracks
        notifyDataSetChanged()
    }
}
