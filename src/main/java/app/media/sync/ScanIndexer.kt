/*
 * Rebuilds a ScanState from MediaStore. Both collections are cleared, audio and video tracks are
 * queried, each track is keyed by path in fileMap, and its parent folder and every ancestor are
 * added to folders.
 */
package app.media.sync

import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

class ScanIndexer(private val scanState: ScanState) {

    suspend fun scan() {
        scanState.folders.clear()
        scanState.fileMap.clear()
        val audioItems = withContext(Dispatchers.IO) { AudioQueryTask(scanState.context).query() }
        val videoItems = withContext(Dispatchers.IO) { VideoQueryTask(scanState.context).query() }

        // Video items come first, so an audio track with the same path replaces the video entry.
        for (item in videoItems + audioItems) {
            val file = java.io.File(item.urlId)
            val parentPath = file.parent
            if (parentPath != null) {
                // every ancestor folder of the file is recorded as well
                var path = parentPath
                var i: Int
                do {
                    // Example: parent /a/b yields /a, then an empty string that is not added and
                    // ends the loop.
                    i = path.lastIndexOf("/")
                    path = path.substring(0, i)
                    if (path.isNotEmpty()) { // length > 0
                        scanState.folders.add(path)
                    }
                } while (path.contains("/"))
                scanState.folders.add(parentPath)
            }
            scanState.fileMap[item.urlId] = item
        }
    }
}
