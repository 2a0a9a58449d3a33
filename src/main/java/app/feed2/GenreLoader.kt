/*
 * Fills the shared GenreNames.primary and GenreNames.secondary maps from two remote lists fetched
 * through CacheLoader on the IO dispatcher, mapping each track title, with its genre prefix
 * removed, to that track's coverArt. The call returns at once while primary holds entries, so the
 * lists load again only while primary is empty.
 */
package app.feed2

import android.content.Context
import app.media3.AppConfig
import app.playlist.Playlist
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun GenreLoader(context: Context) {
    if (GenreNames.primary.isNotEmpty()) return
    GenreNames.primary = hashMapOf()
    GenreNames.secondary = hashMapOf()
    val tempPlaylist = Playlist()
    // 86400000 ms is one day, so seven days is 604800000 ms, which still fits in an Int before the
    // toLong conversion.
    tempPlaylist.retentionMs = (86400000 * 7).toLong()
    withContext(
        Dispatchers.IO, CacheLoader(
            context,
            tempPlaylist,
            "${AppConfig.getServerUrl()}/g/j/rKn",
            ""
        )
    )
    for (track in tempPlaylist.tracks) {
        GenreNames.primary.put(track.title.replace("tr.code.genre.", ""), track.coverArt)
    }

    val tempPlaylist2 = Playlist()
    tempPlaylist2.retentionMs = (86400000 * 7).toLong()
    withContext(
        Dispatchers.IO, CacheLoader(
            context,
            tempPlaylist2,
            "${AppConfig.getServerUrl()}/g/j/jar/rKn",
            ""
        )
    )
    for (track in tempPlaylist2.tracks) {
        GenreNames.secondary.put(track?.title?.replace("tr.code.genre.", "") ?: "" ,  track?.coverArt ?: "")
    }
}
