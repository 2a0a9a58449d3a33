/*
 * Holds one scan's results, sorted by path: folder paths and a path-to-Track map.
 */
package app.media.sync

import android.content.Context
import app.track.Track
import java.util.TreeMap
import java.util.TreeSet

class ScanState(val context: Context) {
    val folders: TreeSet<String> = TreeSet()
    val fileMap: TreeMap<String, Track> = TreeMap()
}
