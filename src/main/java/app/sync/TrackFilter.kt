package app.sync

import app.browse.TrackInfo

/**
 * Picks the local tracks a load keeps. kind names the field text is looked for in: 0 the
 * title, 1 the album, any other the file path. A null or blank text keeps every track.
 */
class TrackFilter(val kind: Int, val text: String?) {
    fun accepts(track: TrackInfo): Boolean {
        val query = text
        if (query.isNullOrBlank()) return true
        val field = when (kind) {
            0 -> track.title
            1 -> track.album
            else -> track.normalizedPath
        }
        return field.contains(query, ignoreCase = true)
    }
}
