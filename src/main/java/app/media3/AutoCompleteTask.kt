package app.media3

import app.actions.DbExecutors
import app.actions.WriteBlock
import app.core.AppContext
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** The search box's suggestions: the searches the user made before. */
object AutoCompleteTask {

    /** The stored search history the suggestions are read from. */
    val history = SearchHistory

    object SearchHistory {
        /** Deletes every stored search, on the database thread. */
        fun clear() {
            val context = AppContext.context ?: return
            GlobalScope.launch(DbExecutors.executor) {
                WriteBlock(context) { db -> db.execSQL("delete from search_history") }
            }
        }
    }
}
