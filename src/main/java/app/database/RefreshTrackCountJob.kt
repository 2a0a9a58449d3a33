/*
 * Runs one count(*) on DbExecutors.executor over tracks whose file_name starts with a slash and
 * that do not match MediaExtensions.genreLikeCondition. DatabaseReadWithValue is given 0 along
 * with the query block.
 */
package app.database

import android.content.Context
import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors
import app.media3.MediaExtensions
import kotlinx.coroutines.withContext

// counts local tracks on the database executor and returns the count
class RefreshTrackCountJob(val context: Context) {
    suspend operator fun invoke(): Long {
        return withContext(DbExecutors.executor) { DatabaseReadWithValue<Long>(context, 0) { db ->
            val query =
                "select count(*) from track where file_name like '/%' and not ${MediaExtensions.genreLikeCondition}"
            // simpleQueryForLong reads the first column of the single-row count result.
            val statement = db.compileStatement(query)
            statement.simpleQueryForLong()
        } }
    }
}
