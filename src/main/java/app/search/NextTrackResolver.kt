/*
 * Loads the next page of a podcast playlist when the playlist changes, walking a fixed queue of
 * continuation tokens. The last space-separated token of the old playlist's continuation picks the
 * current queue entry. The next entry is appended to the new playlist's continuation, and
 * PodcastLoader fetches that page using the old playlist's first cover art.
 */
package app.search

import com.at.MainActivity
import app.feed2.PodcastLoader
import app.playlist.Playlist
import app.playlist.PlaylistChangeListener

class NextTrackResolver(private val queue: List<String>, private val activity: MainActivity)
    : PlaylistChangeListener {
    override suspend fun onPlaylistChanged(old: Playlist, playlist: Playlist) {
    // "end" marks that there is nothing more to load
    if (old.continuation != "end") {
                            val tokens = old.continuation.split(" ")
                            if (tokens.isNotEmpty()) {
                                val cToken = tokens.last()
                                var newToken: String
                                // Example: queue [a, b, c] and old continuation "x b" give cToken
                                // b and newToken = playlist.continuation + " c". A cToken of c, or
                                // one not in the queue, gives "end", which stops the next call.
                                // With duplicates, indexOf uses the first match.
                                if (queue.contains(cToken) && cToken != queue.last()) {
                                    val nextToken = queue.indexOf(cToken) + 1
                                    newToken = playlist.continuation + " " + queue[nextToken]
                                } else {
                                    newToken = "end"
                                }
                                var coverUrl: String = ""
                                if (old.tracks.isNotEmpty()) {
                                    val t = old.tracks.first()
                                    coverUrl = t.coverArt
                                }
                                PodcastLoader.sharedInstance.loadPlaylist(
                                    activity,
                                    playlist,
                                    cToken,
                                    newToken,
                                    false,
                                    coverUrl
                                )
                            }
                        }
    }
}
