/*
 * Gets a keyword station for a track with an 11-hour retention. It then shows that station on the
 * main thread through applyStation.
 */
package app.search

import app.database.PlaylistRepository
import app.track.Track
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun startStream(
    activity: MainActivity,
    selfLink: Track,
    fallbackTitle: String
) {
    // YouTube tracks use their urlId as the key. Others use the artist, a space and the title, for
    // example "Artist Song".
    val urlId = if (selfLink.isYouTube) {
        selfLink.urlId
    } else {
        selfLink.artist + " " + selfLink.title
    }
    val station = PlaylistRepository.findOrCreateByKeyword(activity, urlId, 100)
    // Keep for 11 hours
    station.retentionMs = 39600000

    withContext(Dispatchers.Main) {
        applyStation(activity, fallbackTitle, station)
    }
}
