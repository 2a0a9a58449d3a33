/*
 * Saves the store's tracks through SaveTracksCoroutine on the IO dispatcher, and the caller stays
 * suspended until that call returns.
 */
package app.actions2

import com.at.MainActivity
import app.database.SaveTracksCoroutine
import app.playlist.Playlist
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlaylistLoader(
    private val activity: MainActivity,
    private val store: Playlist
) {
    suspend operator fun invoke() {
        withContext(Dispatchers.IO) { SaveTracksCoroutine(activity, store.tracks) }
    }
}
