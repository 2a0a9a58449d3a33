package app.actions2

import app.database.TrackItem
import app.track.Track
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The main-thread step of [loadItems]: shows the add-to-playlist dialog for [track] with the
 * playlists read for it ([items]); [completion] is unused (the coroutine has none yet when the
 * block is made).
 */
class PersistTracksCoroutine(
    private val activity: MainActivity,
    private val items: ArrayList<TrackItem>,
    private val track: Track,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        playlistLaunchCoroutine(activity, items, track)
    }
}
