/*
 * Copies the active database to a timestamped "_atplayer.db" file in the app's data directory,
 * then prunes old copies. Once more than seven such files exist, the names are sorted
 * case-insensitively and only the first in that order is deleted, so each run removes at most one
 * file. Any failure during copying or pruning goes to CrashReporter instead of propagating.
 */
package app.actions2

import android.content.Context
import app.actions.DbExecutors
import app.media3.FileUtils
import app.media3.TimeUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Date

/**
 * Copy and rotate the active database.
 */
fun databaseBackupCoroutine(context: Context) {
	val activeDatabaseFile = File(DbExecutors.getDatabasePath(context))

	// With no database file yet, nothing is copied or pruned.
	if (!activeDatabaseFile.exists()) return
	try {
		val backupDatabaseFile = File(
			context.applicationInfo.dataDir,
			"${
				TimeUtils.DATE_TIME_FORMAT.format(Date())
			}_atplayer.db"
		)

		// Copy database into the data directory
		FileUtils.copyStream(FileInputStream(activeDatabaseFile), FileOutputStream(backupDatabaseFile))
		// delete old backups
		File(context.applicationInfo.dataDir).listFiles()?.let {
			val backups = it.filter { !it.isDirectory && it.name.endsWith("_atplayer.db") }
				.mapTo(mutableListOf<String>()) { it.name }

			// Example: eight backups leave seven after one delete; ten backups leave nine, because
			// only backups[0] is removed.
			if (backups.size > 7) {
				backups.sortWith(String.CASE_INSENSITIVE_ORDER)
				val oldest = File(context.applicationInfo.dataDir, backups[0])
				oldest.delete()
			}
		}
	} catch (e: Exception) {
		CrashReporter.report(e, false)
	}
}
