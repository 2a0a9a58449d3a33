package app.actions2

import app.media3.LocaleUtils
import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors
import app.database.PlaylistsContainingTrackQuery
import app.track.Track
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadItems(mainActivity: MainActivity, track: Track) {
    val trackId = track.trackId
    // The database read runs on the DbExecutors executor, off the main thread.
    val array = withContext(DbExecutors.executor) { DatabaseReadWithValue(mainActivity, ArrayList(), PlaylistsContainingTrackQuery(trackId)) }
    // Each country value is converted through getCountryName before the main thread sees it.
    // As in Playlist.displayTitle, only a two-character title is read as a country code; other
    // names stay as they are.
    array.forEach { if (it.title.length == 2) it.title = LocaleUtils.getCountryName(it.title).ifBlank { it.title } }
    withContext(Dispatchers.Main, PersistTracksCoroutine(mainActivity, array, track, null))
}
