/*
 * Loads the artist art web value for key into the shared holder and also returns it, so the caller
 * can read the result from either place.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import app.actions2.CrashReporter
import kotlin.jvm.internal.Ref

class ReadFieldIntoHolder(
    val holder: Ref.ObjectRef<String>,
    val key: String,
) {
    // failures are reported and the holder's previous value is returned
    suspend operator fun invoke(db: SQLiteDatabase): String {
        try {
            holder.element = PlaylistRepository.getArtistArtWeb(db, key)
        } catch (x: Exception) {
            CrashReporter.report(x, false)
        }
        return holder.element
    }
}
