package app.database

import android.database.sqlite.SQLiteDatabase
import app.media3.TrackInsertAction

/** The track table reads and writes of a finished download. */
object TrackQueries {

    /** Download status of a track whose file is on the device (Track.markDownloaded). */
    private const val DOWNLOADED = 2

    /** The web address of the artist image stored for the track at [fileName]; "" when none. */
    fun artistImageUrl(fileName: String): suspend (SQLiteDatabase) -> String = { db ->
        PlaylistRepository.getArtistArtWeb(db, fileName)
    }

    /** Points the track at its downloaded file ([localPath], tagged with its url) and marks it downloaded. */
    fun updateLocalPath(trackId: Long, localPath: String): suspend (SQLiteDatabase) -> Unit = { db ->
        db.execSQL(
            "update track set file_name = ?, download_status = ? where id = ?",
            arrayOf<Any>(localPath, DOWNLOADED, trackId)
        )
    }

    /** A track whose downloaded file was deleted: its file name back to [url], not downloaded. */
    fun forgetDownload(trackId: Long, url: String): suspend (SQLiteDatabase) -> Unit = { db ->
        db.execSQL("update track set file_name = ?, download_status = 0 where id = ?", arrayOf<Any>(url, trackId))
    }

    /** Marks a Dropbox track downloaded; its file name stays the Dropbox path. */
    fun markDropboxDownloaded(trackId: Long): suspend (SQLiteDatabase) -> Unit = { db ->
        db.execSQL("update track set download_status = ? where id = ?", arrayOf<Any>(DOWNLOADED, trackId))
    }

    /**
     * Stores the local and web addresses of the artist and cover images of the downloaded file at
     * [filePath], through the first commit's [TrackInsertAction]: a new track row for the file, or,
     * when it is already listed, the rows whose path ends in the same "atplayer/" part.
     */
    fun updateImages(
        filePath: String,
        artistImagePath: String,
        coverPath: String,
        artistImageUrl: String,
        coverUrl: String
    ): suspend (SQLiteDatabase) -> Unit = { db ->
        TrackInsertAction(filePath, artistImagePath, coverPath, artistImageUrl, coverUrl).execute(db)
    }
}
