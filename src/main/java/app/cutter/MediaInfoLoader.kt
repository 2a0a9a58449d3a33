/*
 * Resolves a title and artist for the audio file at filePath by querying content providers through
 * the host activity. It first reads every row of contentUri into an id-to-name map, then probes
 * each id's "/members" sub-URI for a row whose _data matches the path, and finally queries the
 * audio table for the path to fill title and artist, falling back to the file name. activity,
 * contentUri and filePath must all be set before loadMetadata runs, or the !! checks and the
 * lateinit read throw.
 */
package app.cutter

import android.app.Activity
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import app.ui.ViewUtils

class MediaInfoLoader {
    /**
     * Base collection whose rows are read as _id/name pairs; each row's id is appended to it to
     * form a "/members" sub-URI.
     */
    lateinit var contentUri: Uri
    var activity: Activity? = null
    var filePath: String? = null
    var title: String? = null
    var artist: String? = null

    fun loadMetadata() {
        // Keyed by the row's _id and valued by its name; a repeated id keeps the last name read.
        val mediaId2GenreId = HashMap<String, String>()
        val activity = this.activity!!
        val cursor = activity.contentResolver.query(
            contentUri, arrayOf("_id", "name"), null, null, null
        )!!
        // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body never
        // runs and the map stays empty.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            mediaId2GenreId.put(cursor.getString(0), cursor.getString(1))
            cursor.moveToNext()
        }
        cursor.close()
        val it = mediaId2GenreId.keys.iterator()
        val resource = filePath
        var genreName = ""
        // Stops at the first id whose members query returns any row; HashMap key order is
        // unspecified, so when several ids match, which one is found first is not fixed.
        while (it.hasNext()) {
            val id = it.next()
            // For id "12" this queries contentUri + "/12/members" with selection _data LIKE
            // "<path>", which matches the exact path unless it contains the LIKE wildcards % or _.
            val cursor2 = activity.contentResolver.query(
                Uri.parse(
                    contentUri.toString() + "/" + id + "/members"
                ),
                arrayOf("_data"), ViewUtils.concatThree(
                    "_data LIKE \"",
                    resource!!,
                    "\""
                ), null, null
            )
            if (cursor2!!.count != 0) {
                genreName = mediaId2GenreId[id]!!
                break
            }
            cursor2.close()
        }
        val uriForPath = MediaStore.Audio.Media.getContentUriForPath(resource!!)
        val cursor3 = activity.contentResolver.query(
            uriForPath!!, arrayOf(
                "_id",
                "title",
                "artist",
                "album",
                "year",
                "_data"
            ), ViewUtils.concatThree(
                "_data LIKE \"", resource,
                "\""
            ), null, null
        )
        // No audio row for the path: title comes from the file name, so "/music/song.mp3" gives
        // "song", and artist becomes an empty string.
        if (cursor3!!.count == 0) {
            this.title =
                getFileNameWithoutExtension(resource)
            this.artist = ""
        } else {
            cursor3.moveToFirst()
            this.title =
                getColumnString(cursor3, "title")
            // getColumnString already turns an empty column into null, so this test covers both a
            // missing and an empty title.
            if (this.title == null || this.title!!.length == 0) {
                this.title =
                    getFileNameWithoutExtension(resource)
            }
            this.artist =
                getColumnString(cursor3, "artist")
            getColumnString(cursor3, "album")
            cursor3.getInt(cursor3.getColumnIndexOrThrow("year"))
            cursor3.close()
        }
    }

    companion object {
        @JvmStatic
        fun getFileNameWithoutExtension(path: String?): String {
            if (path == null || path.isBlank() || path.lastIndexOf('/') < 0 || path.lastIndexOf(
                    '.'
                ) <= path.lastIndexOf('/')
            ) {
                return ""
            }
            return path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'))
        }

        @JvmStatic
        fun getColumnString(cursor: Cursor, columnName: String): String? {
            val result = cursor.getString(cursor.getColumnIndexOrThrow(columnName))
            return if (result == null || result.length <= 0) null else result
        }

    }
}
