package app.feed2

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import app.media3.MediaTextUtils
import app.media3.YoutubeConfig
import app.themes.ServiceLocator
import app.track.Track

/**
 * Looks up the show of a track and returns the album of the first match.
 * Without a match, searches by the show name and returns the description of the first result.
 */
object EpisodeLinkFetcher {

    suspend fun fetch(appContext: Context, track: Track?): String {
        if (track == null) return ""
        val show = track.title
        var group = track.artist
        // With no artist, falls back to the first part of the description.
        if (group.isBlank()) group = MediaTextUtils.firstPart(track.description)
        // Blank group means the show title is searched; otherwise the group is looked up.
        val query = if (group.isBlank())
            YoutubeConfig.searchUrl + show
        else
            YoutubeConfig.groupUrl.value + group

        val responseData1 = ServiceLocator.networkHelper().fetchInternal(appContext, query, false, null)
        if (responseData1.isBlank()) return ""
        val shows: MutableList<Track> = ShowParser.parseShows(responseData1)
        if (shows.size > 0) return shows[0].album
        // The second lookup runs only when both group and show are non-blank.
        if (group.isBlank() || show.isBlank()) return ""

        val responseData2 = ServiceLocator.networkHelper().fetchInternal(appContext, YoutubeConfig.showUrl() + show, false, null)
        if (responseData2.isNotBlank()) {
            val showsByArtist: MutableList<Track> = ShowParser.parseShows(responseData2)
            // Returns the description here, but the album from the first lookup.
            if (showsByArtist.size > 0) return showsByArtist[0].description
        }
        return ""
    }

    /** [fetch] as a block for withContext. */
    operator fun invoke(appContext: Context, track: Track?): suspend (CoroutineScope) -> String = { fetch(appContext, track) }
}
