/*
 * Loads the playlist held by a PlaylistSource into the fragment's track list adapter when run.
 */
package app.search

import app.media.playlist.PlaylistSource
import kotlinx.coroutines.CoroutineScope

class PlayTrackAction(private val fragment: ListFragment, private val source: PlaylistSource) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        fragment.adapter.loadPlaylistFromServer(source.playlist)
    }
}
