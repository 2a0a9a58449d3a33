package app.database

/**
 * One playlist row of the add-to-playlist dialog. position counts the links of the asked-for track
 * in this playlist (0 when it is not there); title is the playlist's shown name.
 */
class TrackItem(var position: Int, val id: Long, var title: String)
