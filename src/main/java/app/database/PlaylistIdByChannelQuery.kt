/*
 * Finds the newest playlist id linked to a channel, returning -1 when no row matches.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import kotlin.jvm.internal.Ref

internal class PlaylistIdByChannelQuery(
    private val channelId: String,
    private val resultHolder: Ref.LongRef = Ref.LongRef().apply { element = -1L }
) : (SQLiteDatabase) -> Long {
    override fun invoke(db: SQLiteDatabase): Long {
        // Ordering by id descending makes the first row the highest id for that channel.
        val cursor = db.rawQuery("select id from playlist where channel_id = ? order by id desc", arrayOf(channelId))
        cursor?.use { safeCursor ->
            if (safeCursor.moveToFirst()) {
                resultHolder.element = safeCursor.getLong(0)
            }
        }
        return resultHolder.element
    }
}
