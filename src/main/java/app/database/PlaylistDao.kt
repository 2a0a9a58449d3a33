/*
 * Stores and reads playlists and tracks in SQLite through a singleton that also caches the ids of
 * the playlist types 14 to 17 and the last track marked current. Track rows are keyed by
 * file_name. insertTracks and resolveTrackId look up or insert a row and write its id back onto
 * the Track. The linking methods then add playlist_track rows only for tracks whose id is not -1,
 * so ids must be resolved before linking. Track reads go through queryPlaylistTracks into
 * readTracks, and playlist rows are read with getPlaylistColumns and readPlaylist, whose column
 * orders must match. The suspend functions move their work onto DbExecutors.executor inside the
 * read, write or transaction helpers; the plain functions expect the caller to pass an open
 * database.
 */
package app.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.actions.DbExecutors
import kotlinx.coroutines.withContext
import app.actions.DatabaseReadWithValue
import app.actions.TransactionBlock
import app.actions.WriteBlock
import app.actions.DatabaseReadAction
import app.actions2.CrashReporter
import app.media3.MediaTextUtils
import app.media3.SecureUtils
import app.playlist.Playlist
import app.track.Track
import com.at.MainActivity
import com.at.components.options.Options
import com.at.player.PlayerService
import kotlin.jvm.internal.Ref

/**
 * Process-wide state shared by every caller. Within this file the cached playlist ids are written
 * only by getSpecialPlaylistId, and only while they are still -1.
 */
object PlaylistRepository {
    /**
     * -1 means not yet looked up; getSpecialPlaylistId fills this from the newest playlist of type
     * 15, and the three fields below from types 16, 14 and 17.
     */
    var favoritesPlaylistId: Long = -1
    var historyPlaylistId: Long = -1
    var playedPlaylistId: Long = -1
    var queuePlaylistId: Long = -1
    /**
     * Id last passed to setCurrentTrack. A second call with the same id returns at once, so
     * consecutive calls for one track count only once.
     */
    var lastTrackId: Long = -1

    /**
     * Every track is first inserted or matched by file_name so it carries an id; only when
     * includeTracks is true are those ids linked to playlist.id.
     */
    fun savePlaylist(context:Context, database: SQLiteDatabase, playlist: Playlist, includeTracks: Boolean) {
        val tracks = playlist.tracks
        // Returns before any write when hasTracks() is false, so nothing is inserted or linked.
        if(!playlist.hasTracks()) return
        insertTracks(database, tracks)
        if (includeTracks) {
            appendTracksToPlaylist(database, tracks, playlistId = playlist.id)
        }
    }

    /**
     * For each track, looks up a row with the same file_name and copies its id into trackId. Only
     * a track still at -1 afterwards is inserted, and the new row id is written back. A track that
     * already has an id other than -1 and no matching row is not inserted. Any exception is
     * reported and ends the loop, so later tracks keep the trackId they came with.
     */
    fun insertTracks(database: SQLiteDatabase, tracks: Collection<Track>) {
        if(tracks.isNullOrEmpty()) return
        // If the supplied tracks already have database ids, we don't need to insert them into db
        val sql = "insert into track (\n    file_name, \n    name, \n    sort_path, \n    modified,    \n    artist, \n    title, \n    listened, \n    coverart_path, \n    published,    \n    duration_text, \n    artist_art_web, \n    description, \n    scanned,    \n    provider, \n    license, \n    provider_id, \n    album_art_web, \n    album,    \n    download_status, \n    playcnt,\n    lyrics,\n    album_art,\n    artist_art,\n    genre\n) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        try {
            // One compiled statement is reused for every insert. All 24 positions are rebound on
            // each pass, so no value carries over from the previous track.
            val statement = database.compileStatement(sql)
            for (track in tracks) {
                // The lookup uses urlId, the same value bound to file_name at position 1, so a
                // later call finds a row an earlier call inserted.
                database.rawQuery("select id from track where file_name = '" + MediaTextUtils.escapeSingleQuote(track.urlId) + "'", null)?.use {
                    if (it.moveToFirst()) {
                        track.trackId = it.getLong(0)
                    }
                }
                if(track.trackId == -1L) {
                    // displayCoverArt is written to four columns: coverart_path, album_art_web,
                    // album_art and artist_art.
                    val coverArt = track.displayCoverArt
                    with(statement) {
                        bindString(1, track.urlId)
                        // title fills both name and title, and sort_path is stored as an empty
                        // string.
                        bindString(2, track.title)
                        bindString(3, "")
                        bindLong(4, track.modified)
                        bindString(5, track.artist)
                        bindString(6, track.title)
                        bindLong(7, track.providerViews)
                        bindString(8, coverArt)
                        bindLong(9, track.published)
                        bindString(10, track.durationText)
                        // artist_art_web is stored empty when isYouTube is true.
                        bindString(11, if (track.isYouTube) "" else track.artistArtWeb)
                        bindString(12, track.description)
                        // scanned is always written as 1.
                        bindLong(13, 1)
                        bindLong(14, track.providerType.toLong())
                        bindString(15, track.license)
                        bindString(16, track.providerId)
                        bindString(17, coverArt)
                        bindString(18, track.album)
                        bindLong(19, track.downloadStatus.toLong())
                        bindLong(20, track.playCount)
                        bindString(21, track.lyrics)
                        bindString(22, coverArt)
                        bindString(23, coverArt)
                        bindString(24, track.genre)
                    }
                    // executeInsert returns the new row id, or -1 if the insert fails. A failed
                    // track therefore keeps -1 and is skipped by every linking method.
                    track.trackId = statement.executeInsert()
                }
            }
        } catch (t: Exception) {
            CrashReporter.report(t, false)
        }
    }

    /**
     * An id of -1 returns without writing. modified_date is set to SQLite's CURRENT_TIMESTAMP text
     * here, whereas appendTracksToPlaylist and upsertPlaylist store epoch milliseconds in it.
     */
    fun updateTrackCount(database: SQLiteDatabase, playlistId: Long, trackCount: Int) {
        if (playlistId == -1L) return
        database.execSQL("update playlist set track_count = " + trackCount + ", modified_date = CURRENT_TIMESTAMP where id = " + playlistId)
    }

    /**
     * Recounts the linked tracks of the playlist whose id equals seq for 'playlist' in
     * sqlite_sequence. That is the highest id AUTOINCREMENT has handed out, so this targets the
     * most recently inserted playlist, such as the row createPlaylist just added.
     */
    fun updateCurrentTrackCount(database: SQLiteDatabase) {
        database.execSQL("""
            update playlist
            set track_count = (
                select count(*) from track
                    inner join playlist_track on track.id = playlist_track.track_id
                        where playlist_track.playlist_id =
                            (select seq from sqlite_sequence where name = 'playlist')
            )
            where id = ${"(select seq from sqlite_sequence where name = 'playlist')"}
        """.trimIndent())
    }

    /**
     * Sets the count and cover in one statement. The cover is quote-escaped because it is placed
     * inside a SQL string literal.
     */
    fun updateTrackCountAndCover(database: SQLiteDatabase, playlistId: Long, trackCount: Int, coverArt: String) {
        database.execSQL("update playlist set track_count = " + trackCount + ", cover_art = '" + MediaTextUtils.escapeSingleQuote(coverArt) + "', modified_date = CURRENT_TIMESTAMP where id = " + playlistId)
    }

    /**
     * The inner join means playlist_track rows whose track row no longer exists are not counted.
     */
    fun refreshTrackCount(playlistId: Long, database: SQLiteDatabase) {
        database.execSQL("update playlist set track_count = " +
                "(select count(*) from track inner join playlist_track on track.id = playlist_track.track_id " +
                "where playlist_track.playlist_id = ${playlistId} ) " +
                "where id = ${playlistId}"
        )
    }

    /**
     * If any playlist has a negative position, renumbers the playlists 0, 1, 2 in the order
     * loadPlaylists returns, which puts the special types first. Every position is then shifted up
     * by one so that 0 is free for a new row. For example, positions -1, 0 and 3 on plain
     * playlists become 0, 1, 2 and then 1, 2, 3.
     */
    fun normalizePositions(database: SQLiteDatabase) {
        var normalize = false
        database.rawQuery("select count(*) from playlist where position < 0", null).use {
            if (it.moveToFirst()) {
                normalize = it.getInt(0) > 0
            }
        }
        if (normalize) {
            val allPlaylists = ArrayList<Playlist>()
            loadPlaylists(database, allPlaylists)
            var pos = 0
            for (playlist in allPlaylists) {
                database.execSQL("update playlist set position = " + pos + " where id = " + playlist.id)
                ++pos
            }
        }
        // This will now be at the top of the list
        database.execSQL("update playlist set position = position + 1")
    }

    /**
     * Links each id except -1 in array order. There is no duplicate check, and track_count is not
     * touched. On a constraint conflict, SQLiteDatabase.insert returns -1 rather than throwing.
     */
    fun addTracksToPlaylist(database: SQLiteDatabase, playlistId: Long, trackIds: LongArray) {
        for (trackId in trackIds) {
            if (trackId != -1L) {
                val values = ContentValues()
                values.put("track_id", trackId)
                values.put("playlist_id", playlistId)
                database.insert("playlist_track", null, values)
            }
        }
    }

    /**
     * Returns artist_art_web from the first row whose file_name matches, or an empty string when
     * no row matches.
     */
    fun getArtistArtWeb(database: SQLiteDatabase, filePath: String): String {
        var artistArtWeb = ""
        var cursor: Cursor? = null
        try {
            cursor = database.rawQuery("select artist_art_web from track where file_name = '" + MediaTextUtils.escapeSingleQuote(filePath) + "'", null)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    artistArtWeb = cursor.getString(0)
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
        return artistArtWeb
    }

    /**
     * Removes every link of the playlist, then relinks the tracks in list order, skipping tracks
     * at -1. track_count is then set to tracks.size, a number that includes any skipped tracks.
     */
    fun replacePlaylistTracks(db: SQLiteDatabase,
                              playListId: Long,
                              tracks_: List<Track>) {
        // Iterates over a copy, so the caller's list can change without disturbing this loop.
        val tracks = ArrayList<Track>(tracks_)
        db.execSQL("delete from playlist_track where playlist_id=${playListId}")
        val keyword = if(!tracks.isNullOrEmpty()) {
            for (track in tracks) {
                val trackId = track.trackId
                if (trackId == -1L) continue
                val values = ContentValues()
                values.put("track_id", trackId)
                values.put("playlist_id", playListId)
                db.insert("playlist_track", null, values)
            }
            // The cover is taken from the first track only, and only when it has a url id.
            if(tracks[0].hasUrlId()) {
                tracks[0].displayCoverArt
            }  else ""
        } else ""

        // For three tracks whose first cover is "a.jpg", this calls updateTrackCountAndCover(db,
        // id, 3, "a.jpg"). For an empty list, all links are deleted and updateTrackCount sets the
        // count to 0.
        if (!keyword.isBlank()) {
            updateTrackCountAndCover(db, playListId, tracks.size, keyword)
        } else {
            updateTrackCount(db, playListId, tracks.size)
        }
    }

    /**
     * Copies the id of a row with the same file_name into the track. If there is none,
     * insertTracks repeats that lookup, inserts the row and sets trackId itself.
     */
    fun resolveTrackId(database: SQLiteDatabase, track: Track) {
        var id: Long = -1
        val path = track.urlId
        var cursor: Cursor? = null
        try {
            cursor = database.rawQuery("select id from track where file_name = '" + MediaTextUtils.escapeSingleQuote(path) + "'", null)
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(0).toLong()
            }
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
        if(id == -1L) {
            val tracks = ArrayList<Track>()
            tracks.add(track)
            insertTracks(database, tracks)
        } else {
            track.trackId = id
        }
    }

    /**
     * Runs only when trackId differs from the previous call. It then adds one to playcnt, resolves
     * the type 14 playlist, and appends a link for the track. When
     * SecureUtils.isSleepTimeAdjusted() is true, the track's earlier links in that playlist are
     * removed and the count is recounted first; otherwise track_count is raised by one.
     */
    fun setCurrentTrack(context: Context, database: SQLiteDatabase, trackId: Long) {
        if (lastTrackId == trackId) {
            return
        }
        lastTrackId = trackId
        database.execSQL("update track set playcnt = playcnt + 1  where track.id = " + trackId)
        var playListId = playedPlaylistId
        if (playListId == -1L)  {
            // The looked-up id is not stored into playedPlaylistId here, so each call repeats this
            // query until getSpecialPlaylistId caches it.
            playListId = getPlaylistIdByType(database, 14)
        }
        if (SecureUtils.isSleepTimeAdjusted()) {
            removeTrackFromPlaylist(database, trackId, playListId)
            refreshTrackCount(playListId, database)
        } else if (trackId != -1L) {
            incrementTrackCount(playListId, database)
        }
        if(trackId != -1L) {
            val values = ContentValues()
            values.put("track_id", trackId)
            values.put("playlist_id", playListId)
            database.insert("playlist_track", null, values)
        }
    }

    suspend fun startPlayback(activity:MainActivity, trackId: Long, playListId: Long, coverArt: String = "") {
        // Options.addToTop picks which block runs: the track goes first or last in the playlist.
        // Both run as a transaction on the database executor.
        if(Options.addToTop) {
            val uri = RemoveTrackFromPlaylistAction(trackId, playListId, coverArt)
            // withContext suspends the caller until the transaction block has run on the database
            // executor.
            withContext(DbExecutors.executor) { TransactionBlock(activity, uri) }
        } else {
            val uri = AddTrackToPlaylistAction(trackId, playListId, coverArt)
            withContext(DbExecutors.executor) { TransactionBlock(activity, uri) }
        }
    }

    /**
     * Adds links after any existing ones, skipping tracks at -1, and does not change track_count.
     * The playlist's modified_date is set to the current epoch milliseconds.
     */
    fun appendTracksToPlaylist(database: SQLiteDatabase, tracks_: ArrayList<Track>, playlistId: Long) {
        val tracks = ArrayList<Track>(tracks_)
        for (track in tracks) {
            val trackId = track.trackId
            if(trackId == -1L) continue
            val values = ContentValues()
            values.put("track_id", trackId)
            values.put("playlist_id", playlistId)
            database.insert("playlist_track", null, values)
        }
        database.execSQL("update playlist set modified_date = " + System.currentTimeMillis() + " where id = " + playlistId)
    }

    /**
     * An id of -1 or 0 marks a new playlist. Positions are normalized and shifted so the new row
     * can take position 0, and the new row id is written back to playlist.id; it is -1 if the
     * insert fails. Any other id updates every listed column, including position, from the object.
     */
    fun upsertPlaylist(database: SQLiteDatabase, playlist: Playlist) {
        val values = ContentValues()
        values.put("name", playlist.title)
        values.put("modified_date", System.currentTimeMillis())
        values.put("cover_art", playlist.coverArt)
        values.put("youtube_id", playlist.providerId)
        values.put("track_count", playlist.trackCount)
        values.put("type", playlist.type)
        values.put("type_filter", playlist.typeFilter)
        val channelId = playlist.channelId
        // Single quotes in channelId are stored as %27; for example, a'b becomes a%27b.
        values.put("channel_id", if (channelId.contains("'")) channelId.replace(Regex("'"), "%27") else channelId)
        values.put("continuation", playlist.continuation)
        values.put("page", playlist.page)
        values.put("sort_order", playlist.sortOrder)
        values.put("keyword", playlist.keyword)
        values.put("description", playlist.description)
        values.put("retention_ms", playlist.retentionMs)
        if (playlist.id == -1L || playlist.id == 0L) {
            normalizePositions(database)
            values.put("created_date", System.currentTimeMillis())
            database.rawQuery("select count(*) from playlist", null)?.use { c ->
                if(c.moveToFirst()) {
                    // The count is taken after the shift but before the insert. With five rows
                    // already present, playlist.position becomes 5, while the stored row gets 0.
                    playlist.position = c.getInt(0)
                }
            }
            values.put("position", 0)
            playlist.id = database.insert("playlist", null, values)
        } else {
            values.put("position", playlist.position)
            database.update("playlist", values, "id=?", arrayOf(playlist.id.toString()))
        }
    }

    /**
     * Inserts a type 0 playlist at position 0 after normalizePositions has freed that slot. The
     * new id is not returned; updateCurrentTrackCount can reach the row through sqlite_sequence.
     */
    fun createPlaylist(
        database: SQLiteDatabase,
        name: String,
        base64CoverArt: String = ""
    ) {
        normalizePositions(database)
        val type = 0
        val id = 0L
        database.execSQL("""
            insert into playlist (
                name, type, track_count, modified_date, position, cover_art, track_count
            )
                values (
                    '${MediaTextUtils.escapeSingleQuote(name)}', 
                    ${type}, 
                    0, 
                    CURRENT_TIMESTAMP, 
                    ${id}, 
                    '${MediaTextUtils.escapeSingleQuote(base64CoverArt)}',
                    0
                )            
        """.trimIndent())
    }

    /**
     * Deletes every link between this track and this playlist, duplicates included, without
     * changing track_count.
     */
    fun removeTrackFromPlaylist(database: SQLiteDatabase, trackId: Long, playlistId: Long) {
        database.execSQL("delete from playlist_track where playlist_id=" + playlistId + " and track_id=" + trackId)
    }

    /**
     * Loads the playlist's links, then handles each track with deleteTrackIfOrphan. The playlist
     * row itself is not deleted here.
     */
    fun deletePlaylist(playlistId: Long, database: SQLiteDatabase) {
        val playlist = Playlist()
        playlist.id = playlistId
        loadPlaylistTracks(database, playlist)
        for(track in playlist.tracks) {
            deleteTrackIfOrphan(database, track.trackId, playlistId)
        }
    }

    fun deleteTrackIfOrphan(database: SQLiteDatabase, trackId: Long, playlistId: Long) {
        // The subquery counts a track's links across all playlists that still exist. The track row
        // is deleted only when that total is exactly 1 and file_name does not start with '/', for
        // example a URL linked only to this playlist. The link is then removed in every case.
        database.execSQL("delete from track where id in (select id from (select t.id, count(*) as total from track t inner join playlist_track pt on t.id = pt.track_id inner join playlist p on p.id = pt.playlist_id where t.id = " +
                trackId + " and t.file_name not like '/%' group by t.id having total = 1))")
        removeTrackFromPlaylist(database, trackId, playlistId)
    }

    /**
     * sql is a WHERE fragment passed unchanged to query. The same Playlist instance is the
     * helper's fallback value and is also filled inside the block.
     */
    suspend fun queryPlaylist(context: Context, sql: String): Playlist {
        val playList = Ref.ObjectRef<Playlist>()
        playList.element = Playlist()
        return withContext(DbExecutors.executor) {
            DatabaseReadWithValue(context, playList.element) { db ->
                // The newest matching row wins; with none the playlist keeps id -1.
                db.query("playlist", getPlaylistColumns(), sql, null, null, null, "id desc", "1")?.use {
                    if (it.moveToFirst()) readPlaylist(it, playList.element)
                }
                playList.element
            }
        }
    }

    /**
     * Looks up the playlist with the given keyword and type.
     * If there is none, the returned playlist is unsaved and has the keyword and type set.
     */
    suspend fun findOrCreateByKeyword(activity:MainActivity, keyword: String, type: Int): Playlist {
        // keyword is quote-escaped for the literal, while type is spliced in as a number.
        val sql = "keyword = '" + MediaTextUtils.escapeSingleQuote(keyword) + "' and type = " + type
        return queryPlaylist(activity, sql).apply {
            // A miss leaves id at -1, and upsertPlaylist treats such a playlist as new and inserts
            // it.
            if(id == -1L) {
                this.keyword = keyword
                this.type = type
            }
        }
    }

    suspend fun findOrCreateByYoutubeId(context: Context, youtubeId: String): Playlist {
        // Same pattern keyed on youtube_id. On a miss, providerId is set, and upsertPlaylist
        // writes providerId back as youtube_id.
        val sql = "youtube_id = '${MediaTextUtils.escapeSingleQuote(youtubeId)}'"
        return queryPlaylist(context, sql).apply {
            if(id == -1L) {
                providerId = youtubeId
            }
        }
    }

    /**
     * @return - id of the newest playlist of the given type, or -1
     */
    fun getPlaylistIdByType(database: SQLiteDatabase, type: Int): Long {
        var id = -1L
        // Ordering by id desc makes the highest id, the newest row of that type, come first.
        database.rawQuery("select id from playlist where type = " + type + " order by id desc", null)?.use {
            if(it.moveToFirst()) {
                val columnIndex = it.getColumnIndex("id")
                if (columnIndex >= 0) {
                    id = it.getLong(columnIndex)
                }
            }
        }
        return id
    }

    /**
     * @return - id of the playlist of the given type; ids of the special types are cached
     */
    suspend fun getSpecialPlaylistId(context: Context, type: Int): Long {
        // Any type other than 14 to 17 maps to -1, so it always queries the database and its
        // result is never cached.
        val currentId = when (type) {
            16 -> historyPlaylistId
            14 -> playedPlaylistId
            17 -> queuePlaylistId
            15 -> favoritesPlaylistId
            else -> -1L
        }
        if(currentId != -1L) {
            return currentId
        }
        return withContext(DbExecutors.executor) {
                // The fetched value is cached even when it is -1. Because the check above only
                // skips the query for ids other than -1, the next call queries again.
                DatabaseReadWithValue(context, -1L) { getPlaylistIdByType(it, type) } }.apply {
        when (type) {
            16 -> historyPlaylistId = this
            14 -> playedPlaylistId    = this
            17 -> queuePlaylistId    = this
            15 -> favoritesPlaylistId     = this
        }
    }}

    /**
     * Read playlists from database and put them in result
     * @param database SQLiteDatabase
     * @param result receives the playlists, the special ones first
     */
    fun loadPlaylists(database: SQLiteDatabase, result: java.util.ArrayList<Playlist>) {
        var allPlaylists: Cursor
        try {
            // Reads only types 0 and 14 to 18, ordered by position.
            allPlaylists = database.query(
                "playlist",                        // Tables to query
                getPlaylistColumns(),       // Columns to return
                "(type=0 or type=15 or type=14 or type=16 or type=17 or type=18)",                // Columns for the WHERE clause
                null,               // Values for the WHERE clause
                null,                       // Don't group the rows
                null,                       // Don't filter by row groups
                "position"         // Sort order
            )
        } catch (t: Exception) {
            // A failed query is reported and leaves result as the caller passed it.
            CrashReporter.report(t, false)
            return
        }

        try {
            allPlaylists.use { playLists ->
                if (playLists.moveToFirst()) {
                    do {
                        val playList = Playlist()
                        readPlaylist(playLists, playList)
                        // Types 17, 14 and 15 are dropped when track_count is 0, while empty
                        // playlists of other types are kept. continue in a do-while jumps to the
                        // moveToNext condition, so the loop carries on.
                        if ((playList.type == 17 ||
                                    playList.type == 14 ||
                                    playList.type == 15) && playList.trackCount == 0) {
                            continue
                        }
                        result.add(playList)
                    } while (playLists.moveToNext())
                }
            }
        } catch (t: Exception) {
            CrashReporter.report(t, false)
            return
        }

        try {
            // The search covers the whole result, including anything the caller put there first,
            // and picks the first playlist of each type.
            val favoritesPlaylist = result.firstOrNull { it.type == 15 }
            val playedPlaylist = result.firstOrNull { it.type == 14 }
            val historyPlaylist = result.firstOrNull { it.type == 16 }
            val currentPlaylist = result.firstOrNull { it.type == 17 }

            // Each special playlist found is removed and re-added at index 0 in reverse order,
            // giving 15, 14, 16, 17 followed by the rest in position order. For example, A at
            // position 0, type 17 at 1 and type 15 at 2 end up as type 15, type 17, A.
            val specials = arrayOf(favoritesPlaylist, playedPlaylist, historyPlaylist, currentPlaylist).filterNotNull()
            result.removeAll(specials.toSet())
            if(currentPlaylist != null) result.add(0, currentPlaylist)
            if(historyPlaylist != null) result.add(0, historyPlaylist)
            if(playedPlaylist != null) result.add(0, playedPlaylist)
            if(favoritesPlaylist != null) result.add(0, favoritesPlaylist)
        } catch (e: Exception) {
            CrashReporter.report(e, false)
        }
    }


    /**
     * Read tracks from database and put them in playlist.tracks
     * @param database SQLiteDatabase
     */
    fun readTracks(database: SQLiteDatabase,
                   playlist: Playlist,
                   sql: String,
                   args: Array<String>? = null) {
        try {
            // args bind any ? placeholders in sql. loadTrackByPath passes the path this way, while
            // queryPlaylistTracks passes none.
            database.rawQuery(sql, args)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        val track = Track()
                        // getColumnIndex returns -1 for a column missing from the query. The
                        // optional columns (counters, bookmarks, favorite, lyrics) then keep their
                        // fallbacks; a missing required column throws, is reported, and stops the
                        // loop, leaving the tracks already added in the playlist.
                        track.trackId = (cursor.getColumnIndex("id")
                            .takeIf { index -> index >= 0 && !cursor.isNull(index) }
                            ?.run { cursor.getLong(this) } ?: -1)
                        track.urlId = cursor.getString(cursor.getColumnIndex("file_name")) ?: ""
                        track.artist = cursor.getString(cursor.getColumnIndex("artist")) ?: ""
                        track.title = cursor.getString(cursor.getColumnIndex("title")) ?: ""
                        track.description = cursor.getString(cursor.getColumnIndex("description")) ?: ""
                        // A missing or null published value falls back to the current time, so
                        // such a track appears just published.
                        track.published = cursor.getColumnIndex("published")
                            .takeIf { index -> index >= 0 && !cursor.isNull(index) }
                            ?.run { cursor.getLong(this) } ?: System.currentTimeMillis()
                        // ytPlayListId is always cleared when a track is read.
                        track.ytPlayListId = ""
                        track.durationText = cursor.getString(cursor.getColumnIndex("duration_text")) ?: ""
                        track.bookmarkPositionMs = cursor.getColumnIndex("bookmark_position")
                            .takeIf { index -> index >= 0 && !cursor.isNull(index) }
                            ?.run { cursor.getLong(this) } ?: -1
                        track.bookmarkPlaylistId = cursor.getColumnIndex("bookmark_playlist_id")
                            .takeIf { index -> index >= 0 && !cursor.isNull(index) }
                            ?.run { cursor.getLong(this) } ?: -1
                         track.providerViews = cursor.getColumnIndex("listened")
                            .takeIf { index -> index >= 0 && !cursor.isNull(index) }
                            ?.run { cursor.getLong(this) } ?: 0
                        track.playCount = cursor.getColumnIndex("playcnt")
                            .takeIf { index -> index >= 0 && !cursor.isNull(index) }
                            ?.run { cursor.getLong(this) } ?: 0
                        // The queries here supply favorite as a count of links to playlist id 1,
                        // narrowed to a byte, so two such links read as 2.
                        track.favorite = (cursor.getColumnIndex("favorite")
                            .takeIf { index -> index >= 0 && !cursor.isNull(index) }
                            ?.run { cursor.getInt(this) } ?: 0).toByte() // track is in favorites
                        track.tags = cursor.getString(cursor.getColumnIndex("tags")) ?: ""
                        track.downloadStatus = (cursor.getColumnIndex("download_status")
                                .takeIf { index -> index >= 0 && !cursor.isNull(index) }
                                ?.run { cursor.getInt(this) } ?: 0).toByte()
                        track.license = cursor.getString(cursor.getColumnIndex("license")) ?: ""
                        track.providerType = cursor.getColumnIndex("provider")
                                .takeIf { index -> index >= 0 && !cursor.isNull(index) }
                                ?.run { cursor.getInt(this) } ?: 0
                        track.providerId = cursor.getString(cursor.getColumnIndex("provider_id")) ?: ""
                        track.modified = cursor.getColumnIndex("modified")
                            .takeIf { index -> index >= 0 && !cursor.isNull(index) }
                            ?.run { cursor.getLong(this) } ?: 0
                        // Only the index is checked here. SQLite's cursor returns null for a null
                        // value, and the elvis operator turns that into an empty string.
                        track.lyrics = cursor.getColumnIndex("lyrics").takeIf { index -> index >= 0 }?.let { cursor.getString(it) } ?: ""
                        // artistArtWeb is filled from the artist_art column, not from
                        // artist_art_web.
                        track.artistArtWeb = cursor.getString(cursor.getColumnIndex("artist_art")) ?: ""

                        // Cover art
                        track.coverArt = if(track.hasValidUrl && !(track.isStation || track.isPodcast || track.isJamendo || track.isProvider216 || track.isProvider217 || track.providerType == 202 || track.isProvider218)) {
                            MediaTextUtils.pickArtwork(cursor.getString(cursor.getColumnIndex("album_art")) ?: "",
                                cursor.getString(cursor.getColumnIndex("artist_art")) ?: "")
                        } else {
                            cursor.getString(cursor.getColumnIndex("coverart_path")) ?: ""
                        }

                        playlist.tracks.add(track)
                    } while (cursor.moveToNext())
                }
            }
        } catch (t: Exception) { CrashReporter.report(t, false) }
    }

    fun loadHistoryTracks(database: SQLiteDatabase, playlist: Playlist) {
        // Uses the cached type 16 id when it is set; otherwise it uses the newest type 16 playlist
        // without caching it. Passing "asc" adds no ORDER BY.
        playlist.id = if(historyPlaylistId != -1L) historyPlaylistId else getPlaylistIdByType(database, 16)
        queryPlaylistTracks(database, playlist, "asc")
    }

    suspend fun refreshHistory(context: Context, playlist: Playlist) {
        // Resolves the type 16 id, possibly from the cache, before the write is scheduled on the
        // database executor. The playlist's stored tracks replace those of type 16.
        val playlistId = getSpecialPlaylistId(context, 16)
        withContext(DbExecutors.executor) {
                WriteBlock(context) { replacePlaylistTracks(it, playlistId, playlist.tracks) } }
    }

    /**
     * The query returns constants in place of the playlist_track columns (0 for position, 0 for
     * bookmark_position and -1 for bookmark_playlist_id), so the returned track has
     * bookmarkPositionMs 0 and bookmarkPlaylistId -1.
     */
    suspend fun loadTrackByPath(context: PlayerService, path: String): Track {
        val tracks = Playlist()
        val sql = "select track.id, file_name, artist, title, track.description, coverart_path, duration_text, listened, playcnt, 0 as position, 0 as bookmark_position, -1 as bookmark_playlist_id, 0 as created_date, track.published, track.disk_number, track.artist_art, track.album_art, (select count(*) from playlist_track pt2 where pt2.playlist_id = 1 and pt2.track_id = track.id) as favorite, tags, download_status, license, provider, provider_id, modified, lyrics from track where file_name = ?"
        // The stored track with that file_name, or an empty track when there is none.
        withContext(DbExecutors.executor) { DatabaseReadAction(context) { readTracks(it, tracks, sql, arrayOf(path)) } }
        return tracks.tracks.firstOrNull() ?: Track()
    }

    /**
     * Adds one to the stored count without recounting; an id of -1 returns without writing.
     */
    fun incrementTrackCount(playlistId: Long, database: SQLiteDatabase) {
        if (playlistId == -1L) return
        val sql = "update playlist set track_count = track_count + 1 where id = $playlistId"
        database.execSQL(sql)
    }

    /**
     * Loads the playlist's tracks from database into playlist.tracks
     * @param database SQLiteDatabase
     * @param playlist Playlist
     */
    fun loadPlaylistTracks(database: SQLiteDatabase, playlist: Playlist) {
        queryPlaylistTracks(database, playlist, "asc")
    }

    fun queryPlaylistTracks(
        database: SQLiteDatabase,
        playlist: Playlist,
        order: String) {
        // Only the exact string "desc" orders by link id, newest link first. Any other value,
        // "asc" included, adds no ORDER BY, so rows come back in whatever order SQLite returns
        // them.
        val orderBy = if(order == "desc") " order by pt1.id desc" else ""
        // The playlist id is spliced in directly. Joining through playlist means links whose
        // playlist row no longer exists return nothing.
        val sql = """
            select 
                track.id, file_name, artist, title, track.description, coverart_path, duration_text, 
                listened, playcnt, pt1.position, pt1.bookmark_position, 
                pt1.bookmark_playlist_id, pt1.created_date, track.published, track.disk_number, 
                track.artist_art, track.album_art, tags, download_status, license, provider, 
                provider_id, modified, lyrics,
                (
                    select count(*) from playlist_track pt2 
                    where pt2.playlist_id = 1 and pt2.track_id = track.id
                ) as favorite                 
            from 
                playlist 
                    inner join playlist_track pt1 on playlist.id = pt1.playlist_id
                    inner join track on track.id = pt1.track_id
            where 
                pt1.playlist_id = ${playlist.id}$orderBy
        """.trimIndent()
        readTracks(database, playlist, sql)
    }

    /**
     * readPlaylist reads these columns by index 0 to 12, so adding or reordering a column here
     * requires the same change there.
     */
    fun getPlaylistColumns(): Array<String> {
        return arrayOf(
            "id",  // 0
            "youtube_id",  // 1
            "name",  // 2
            "cover_art",  // 3
            "track_count",  // 4
            "position",  // 5
            "continuation",  // 6
            "type",  // 7
            "page",  // 8
            "sort_order",  // 9
            "keyword",  // 10
            "channel_id",  // 11
            "retention_ms",  // 12
        )
    }

    /**
     * Reads current playlist row from resultset
     * @param playlists resultset (all playlists)
     * @param playlist instance that will be filled with properties
     */
    fun readPlaylist(playlists: Cursor, playlist: Playlist) {
        // Reads by fixed index, so the cursor must have been built with getPlaylistColumns, as
        // queryPlaylist and loadPlaylists do.
        playlist.id = playlists.getLong(0)
        playlist.providerId = playlists.getString(1)
        playlist.title = playlists.getString(2)
        playlist.coverArt = playlists.getString(3)
        playlist.trackCount = playlists.getInt(4)
        playlist.position = playlists.getInt(5)
        playlist.continuation = playlists.getString(6)
        playlist.type = playlists.getInt(7)
        playlist.page = playlists.getInt(8)
        playlist.sortOrder = playlists.getInt(9)
        playlist.keyword = playlists.getString(10)
        playlist.channelId = playlists.getString(11)
        playlist.retentionMs = playlists.getLong(12)
    }
}
