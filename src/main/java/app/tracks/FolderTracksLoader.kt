package app.tracks

import android.content.Context
import app.actions.DatabaseReadWithValue
import app.browse.TrackInfo
import app.database.LocalTracksQuery
import app.sync.TrackFilter

/**
 * Reads the local tracks of the library that the filter keeps, for the folder browser. They are
 * also added to list.
 */
class FolderTracksLoader(
    private val context: Context,
    private val list: ArrayList<Any?>,
    private val filter: TrackFilter
) {
    suspend fun run(): List<TrackInfo> {
        val found = DatabaseReadWithValue(context, ArrayList(), LocalTracksQuery()).filter { filter.accepts(it) }
        list.addAll(found)
        return found
    }
}
