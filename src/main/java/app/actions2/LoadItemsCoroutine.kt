package app.actions2

import app.media3.LocaleUtils
import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors
import app.database.PlaylistsContainingTrackQuery
import app.track.Track
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend inline fun loadItems(mainActivity: MainActivity, track: Track) {
    val trackId = track.trackId
    // The database read runs on the DbExecutors executor, off the main thread.
    val array = withContext(DbExecutors.executor) { DatabaseReadWithValue(mainActivity, ArrayList(), PlaylistsContainingTrackQuery(trackId)) }
    // Each country value is converted through getCountryName before the main thread sees it.
    array.forEach { it.title = LocaleUtils.getCountryName(it.title) }
    withContext(Dispatchers.Main, PersistTracksCoroutine(mainActivity, array, track, null))
}
