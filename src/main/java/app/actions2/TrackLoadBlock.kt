package app.actions2

import app.actions.DbExecutors
import app.actions.TransactionBlock
import app.track.Track
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Stores [track] as the current track of the app's lists when the player comes up for it; the
 * write runs on the database executor.
 */
class TrackLoadBlock(private val activity: MainActivity, private val track: Track) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        withContext(DbExecutors.executor) { TransactionBlock(activity, DatabaseSuspendLambda(activity, track)) }
    }
}
