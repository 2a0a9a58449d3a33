package app.browse

import app.common.AppUtils
import app.track.Track

/**
 * The tracks of the file rows of a folder listing, and the number of rows before the first file:
 * folders are listed first, so a tapped row index less that offset is the track's index.
 */
fun fileTracksWithOffset(items: List<BrowserItem>): Pair<ArrayList<Track>, Int> {
    val tracks = ArrayList<Track>()
    var offset = 0
    for (item in items) {
        if (item.type == ItemKind.FILE) {
            tracks.add(AppUtils.fromBrowserItem(item))
        } else if (tracks.isEmpty()) {
            offset++
        }
    }
    return tracks to offset
}
