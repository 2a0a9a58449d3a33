/*
 * Builds a search URL from a track's title and artist and resolves it through TrackUrlResolver2.
 */
package app.feed2

import android.content.Context
import app.media3.YoutubeConfig
import app.track.Track

class TrackSearchLoader(
    private val context: Context,
    private val track: Track,
) {

    suspend fun load(): String {
        val title = if (track.title.isBlank()) "" else track.title
        val titlePart =
            if (!track.artist.isBlank()) title + " " + track.artist else title
        val searchUrl = YoutubeConfig.searchUrl + titlePart
        return TrackUrlResolver2(context, searchUrl)
    }
}
