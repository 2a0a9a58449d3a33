package app.search

import app.feed2.CacheLoader
import app.media3.AppConfig
import app.playlist.Playlist
import app.playlist.PlaylistImportJob
import app.playlist.StationCollector
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves media URLs.
 */
class MediaUrlResolver(
    private val activity: MainActivity,
    private val query: String
) : StationCollector {

    /**
     * Resolves the media URLs.
     *
     * @param playlist the playlist data
     */
    override suspend fun emit(playlist: Playlist) {
        // The import runs on IO and finishes before the empty-track check below reads the
        // playlist.
        withContext(Dispatchers.IO) { PlaylistImportJob(activity, playlist)() }
        // Fall back to a URL built from the query if no tracks were found
        if (playlist.hasNoTracks()) {
            val youtubeUrl = AppConfig.getGenreUrl(
                query
            )
            // The fallback fills the same playlist, also off the main thread.
            withContext(Dispatchers.IO, CacheLoader(activity, playlist, youtubeUrl, ""))
        }
    }
}
