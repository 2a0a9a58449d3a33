/*
 * Turns the query into a video id, fetches the details feed for that id and parses the feed's
 * entries into a new Playlist, returning its tracks. An empty list comes back when no id is
 * extracted or the fetch returns nothing.
 */
package app.playlist

import android.content.Context
import app.feed2.PlaylistParser2
import app.media3.MediaTextUtils
import app.media3.ResourceKeys
import app.themes.ServiceLocator
import app.track.Track
import java.util.Locale

class ListLoader(
    private val context: Context,
    private val query: String
) {
    suspend fun load(): ArrayList<Track>? {
        val track = ArrayList<Track>()
        val clean = MediaTextUtils.cleanVideoId(query)
        // only fetch details when the query yields an id
        if (clean.isNotEmpty()) {
            val urlTemplate = ResourceKeys.detailsUrlTemplate.value
            // The template's number slot gets 0, and the id is appended after formatting, so the
            // id is never read as format text.
            val url = String.format(Locale.US, urlTemplate, 0) + clean
            val json = ServiceLocator.networkHelper().fetchInternal(this.context, url, false, null)
            if (json.isNotEmpty()) {
                val playlistState = Playlist()
                PlaylistParser2.parseFeedEntries(json, playlistState)
                return playlistState.tracks
            }
        }
        return track
    }
}
