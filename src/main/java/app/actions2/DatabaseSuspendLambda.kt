/*
 * Runs inside an open SQLite database as a suspend function. It inserts the given track, marks its
 * id as the current track, then posts a DataChangedEvent so subscribers reload.
 */
package app.actions2

import android.database.sqlite.SQLiteDatabase
import app.database.PlaylistRepository
import app.media.playlist.DataChangedEvent
import app.track.Track
import com.at.MainActivity
import org.greenrobot.eventbus.EventBus

class DatabaseSuspendLambda(private val activity: MainActivity, private val params: Track) : suspend (SQLiteDatabase) -> Unit {
    override suspend fun invoke(db: SQLiteDatabase) {
        PlaylistRepository.insertTracks(db, listOf(params))
        PlaylistRepository.setCurrentTrack(activity, db, params.trackId)
        EventBus.getDefault().post(DataChangedEvent())
    }
}
