package app.tracks

/**
 * One row of the offline album, artist and genre grids: the group's name, its album art and the
 * path of one of its files. _id is the row's position in the query result.
 */
class TrackRecord {
    var _id: Long? = null
    var title: String? = null
    var album: String? = null
    var path: String? = null
}
