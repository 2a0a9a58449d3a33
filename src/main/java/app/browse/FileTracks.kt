package app.browse

import app.common.AppUtils
import app.track.Track
import app.util.AppHelpers
import java.util.IdentityHashMap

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

/**
 * Folder browser rows in the order a sort code of Options.localTracksOrder gives; the date
 * orders compare the tracks the rows stand for.
 */
fun AppHelpers.Companion.sortTracksByOrderList(order: Int, list: ArrayList<BrowserItem>): List<BrowserItem> {
    // The name orders (1 to 4) compare the rows themselves: their comparator reads browser items.
    @Suppress("UNCHECKED_CAST")
    if (order in 1..4) return AppHelpers.sortTracksByOrderList(order, list as ArrayList<Track>) as List<BrowserItem>
    val itemOf = IdentityHashMap<Track, BrowserItem>()
    val tracks = ArrayList<Track>()
    for (item in list) {
        val track = AppUtils.fromBrowserItem(item)
        itemOf[track] = item
        tracks.add(track)
    }
    return AppHelpers.sortTracksByOrderList(order, tracks).map { itemOf.getValue(it) }
}
