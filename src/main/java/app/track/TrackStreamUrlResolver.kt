/*
 * Maps a track to a stream URL by checking its flags in order and returning at the first match.
 * YouTube ids become youtu.be links, non-station tracks give their id, a Jamendo stream address, a
 * podcast id without its tag or an empty string, and stations either return their id or are looked
 * up off the main thread.
 */
package app.track

import app.feed2.StreamUrlFinder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Resolves the stream URL of a track from its id. */
class TrackStreamUrlResolver(private val track: Track) {
    suspend fun resolve(): String {
        val url = track.urlId
        if (track.isYouTube) return "https://youtu.be/" + url
        if (!track.isStation) {
            if (track.hasValidUrl) {
                if (!track.isJamendoOrUrlMatch) return url
                if (track.isJamendo) {
                    // For example, JAT_42 gives trackid=42 with format=mp31.
                    return buildString {
                        append("http://mp3l.jamendo.com/?trackid=")
                        append(url.replace("JAT_", ""))
                        append("&format=mp31&u=0")
                    }
                }
            } else if (track.isPodcast) {
                return url.replace("POD_", "")
            } else if (track.isTuneIn) {
                return url
            }
            // Reached when no branch above returned.
            return ""
        }
        if (track.isNotPlaylist) return url
        return withContext(Dispatchers.IO) { StreamUrlFinder.find(url) }
    }
}
