package app.media.sync

import android.content.Context
import app.actions.DbExecutors
import app.actions.TransactionResultBlock
import app.common.AppUtils
import app.track.Track
import kotlinx.coroutines.withContext
import java.util.TreeMap

/**
 * Brings the track table in line with the scanned files in one transaction, on the database
 * executor: files new to the table are inserted, rows whose file is gone are deleted. Returns
 * the tracks inserted; an empty map when the transaction fails.
 */
suspend fun AppUtils.syncTracks(context: Context, fileMap: TreeMap<String, Track>): Map<String, Track> =
    withContext(DbExecutors.executor) {
        TransactionResultBlock(context, emptyMap()) { TrackTableCleaner(fileMap).clean(this) }
    }
