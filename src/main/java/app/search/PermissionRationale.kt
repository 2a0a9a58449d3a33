/*
 * Saves a search history entry for the text held in the shared ObjectRef, converted with
 * TextHelper.toQuery, by running a WriteBlock on the database executor.
 */
package app.search

import app.database.SearchHistoryUpsert
import app.actions.DbExecutors
import app.actions.WriteBlock
import app.text.TextHelper
import com.at.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext

internal class PermissionRationale {
    private val activity: MainActivity
    private val activityRef: Ref.ObjectRef<String>

    constructor (activity: MainActivity, activityRef: Ref.ObjectRef<String>) {
        this.activity = activity
        this.activityRef = activityRef
    }

    suspend fun run() {
        // The ref's element is read when run is called, not at construction, so any later change
        // to it is used.
        val entry = SearchHistoryUpsert(TextHelper.toQuery(activityRef.element))
        withContext(DbExecutors.executor) {
            WriteBlock(activity) { entry(it) }
        }
    }
}
