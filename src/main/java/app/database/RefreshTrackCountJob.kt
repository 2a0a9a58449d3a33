package app.database

import android.content.Context
import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors
import app.actions2.withExecutor
import app.media3.lazyExtensionMap

// counts local tracks on the database executor and returns the count
class RefreshTrackCountJob(val context: Context) {
    suspend operator fun invoke(): Long {
        return withExecutor(DbExecutors.executor, DatabaseReadWithValue<Long>(context, 0, null) { db ->
            val query =
                "select count(*) from track where file_name like '/%' and not ${lazyExtensionMap.value}"
            val statement = db.compileStatement(query)
            // Returns the single count(*) value.
            statement.simpleQueryForLong()
        })
    }
}
