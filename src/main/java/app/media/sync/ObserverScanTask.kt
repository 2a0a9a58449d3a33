/*
 * Performs one full rescan. ScanIndexer fills a fresh ScanState on the IO dispatcher, and the
 * folder and file counts are logged through PlaylistParsers. The path-keyed file map then goes to
 * scanner.syncTracks. Finally ActivityPromptTask runs on the main thread.
 */
package app.media.sync

import app.common.AppUtils
import android.content.Context
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import app.feed2.PlaylistParsers

class ObserverScanTask(
    private val context: Context,
    private val scanner: AppUtils
) {

    suspend fun run() {
        val startTime = System.currentTimeMillis()
        // A new ScanState for each run keeps results from earlier scans out.
        val scanState = ScanState(context)
        val indexer = ScanIndexer(scanState)

        withContext(Dispatchers.IO) {
            indexer.scan()
        }

        val scanEndTime = System.currentTimeMillis()
        var numFolders = 0
        for (i in scanState.folders) {
            numFolders++
        }
        var numFiles = 0
        for (i in scanState.fileMap) {
            numFiles++
        }

        val sb = StringBuilder()
        sb.append("\n")
        sb.append("                    FileSystemObserverService: \n")
        sb.append("                        folders: $numFolders \n")
        sb.append("                        files: $numFiles\n")
        sb.append("                ")
        PlaylistParsers.log(sb.toString())

        val syncStartTime = System.currentTimeMillis()
        val deletedTracks = scanner.syncTracks(context, scanState.fileMap)
        val syncEndTime = System.currentTimeMillis()

        var insertedCount = 0
        for (i in scanState.fileMap) {
            insertedCount++
        }
        val deletedCount = deletedTracks.size

        // ActivityPromptTask runs on Main because it checks the current activity and routes a
        // pending URI.
        withContext(Dispatchers.Main) {
            ActivityPromptTask().run()
        }
    }
}
