/*
 * Owns the single SQLite helper for the playlist, track and search-history tables. getInstance
 * creates it lazily; the framework then calls onCreate for a new file, onUpgrade for an older
 * version, and onOpen after each open, which queues playback work when history tracks exist. The
 * read helpers in this package reach the database through getInstance and readableDatabase, whose
 * override keeps retrying after SQLiteException instead of throwing it to the caller.
 */
package app.actions

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import app.actions2.Analytics
import app.actions2.CrashReporter
import app.database.PlaylistRepository
import app.playlist.Playlist
import com.at.AtDbCreateException
import com.at.BaseApplication
import app.util.ResultUtils

class DatabaseHelper(context: Context?, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int):SQLiteOpenHelper(
    context, name, factory, version) {

    companion object {
        /**
         * Guards creation so that threads racing on an empty instance build only one helper.
         */
        private val lock = Any()
        /**
         * Volatile so that a helper published by one thread is seen by other threads on the
         * unlocked fast path.
         */
        @Volatile
        var instance: DatabaseHelper? = null

        /**
         * One helper per process on atplayer.db (see DbExecutors.getDatabasePath), created on first
         * use. Version 8 is the last step onUpgrade knows.
         */
        fun getInstance(context: Context): DatabaseHelper =
            instance ?: synchronized(lock) {
                // The second null check inside the lock lets a thread that waited return the
                // helper another thread just built. applicationContext keeps the helper from
                // holding an Activity.
                instance ?: DatabaseHelper(context.applicationContext, "atplayer.db", null, 8).also { instance = it }
            }

        /**
         * Writes one built-in playlist row. It uses the database handed to onCreate, so the row
         * joins that transaction.
         */
        private fun insertPlaylist(database: SQLiteDatabase, type: Int, title: String) {
            val playlist = Playlist().also { pl ->
                pl.type = type
                pl.title = title
                // Every built-in playlist starts at position 0.
                pl.position = 0
            }
            PlaylistRepository.upsertPlaylist(database, playlist)
        }
    }


    // Retries until the database can be opened
    override fun getReadableDatabase(): SQLiteDatabase {
        // Returns as soon as the framework call succeeds. Each SQLiteException is handed to
        // ResultUtils.handleError and the open is tried again, so callers get either an open
        // database or some exception that is not an SQLiteException.
        while (true) {
            try {
                return super.getReadableDatabase()
            } catch (e:SQLiteException) {
                ResultUtils.handleError(e)
            }
        }
    }

    /**
     * Same loop as getReadableDatabase, so a failed writable open is retried rather than thrown.
     */
    override fun getWritableDatabase(): SQLiteDatabase {
        while (true) {
            try {
                return super.getWritableDatabase()
            } catch (e:SQLiteException) {
                ResultUtils.handleError(e)
            }
        }
    }

    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
        // Set after the framework's own onOpen work has finished.
        Analytics.isDatabaseOpen = true

        val historyPlaylist = Playlist()
        // A fresh Playlist is filled with the stored history tracks.
        PlaylistRepository.loadHistoryTracks(db, historyPlaylist)

        if (historyPlaylist.hasTracks()) {
            // Queued only when history has tracks. It goes at the front of the main queue, so it
            // runs before messages already waiting there. onOpen runs on whichever thread first
            // opened the database, which is why the work is posted rather than run here.
            BaseApplication.mainHandler.postAtFrontOfQueue(ActionRunnable(historyPlaylist, 0))
        }
    }



    // Each step probes for its column and adds the columns only when the probe fails
    override fun onUpgrade(
        db: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {
        try {
            // Steps run in ascending order. Each fires when oldVersion is below its target and
            // newVersion is at or above it. For example, 5 to 8 runs the sort_order, continuation
            // and retention_ms steps, and a database already at 8 runs none.
            if (oldVersion == 1 && newVersion >= 2) {
                try {
                    // Compiling the select fails with SQLException when the column is missing,
                    // which sends control to the column adds. When the column exists, use closes
                    // the empty cursor.
                    db.rawQuery("select album_art from track limit 1", arrayOf())?.use {
                    }
                } catch (ex: SQLException) {
                    // The probe failure is reported before the columns are added.
                    CrashReporter.report(ex, false)
                    val sqls = arrayOf(
                        "alter table track add column album_art text default '' not null",
                        "alter table track add column album_art_web text default '' not null",
                        "alter table track add column artist_art_web text default '' not null"
                    )
                    for (sql in sqls) {
                        // One statement per column, because SQLite's ALTER TABLE adds a single
                        // column at a time. The NOT NULL columns need their defaults so that
                        // existing rows get a value.
                        db.execSQL(sql)
                    }
                }
            }
            if (oldVersion <= 2 && newVersion >= 3) {
                try {
                    db.rawQuery("select tags from track limit 1", arrayOf())?.use {
                    }
                } catch (ex: SQLException) {
                    CrashReporter.report(ex, false)
                    val sqls = arrayOf(
                        "alter table track add column tags text default '' not null",
                        "alter table track add column download_status integer default 0 not null",
                        "alter table track add column license text default '' not null"
                    )
                    for (sql in sqls) {
                        db.execSQL(sql)
                    }
                }
            }
            if (oldVersion <= 3 && newVersion >= 4) {
                try {
                    db.rawQuery("select provider from track limit 1", arrayOf())?.use {
                    }
                } catch (ex: SQLException) {
                    CrashReporter.report(ex, false)
                    val sql = "alter table track add column provider integer default 0 not null"
                    db.execSQL(sql)
                }
            }
            if (oldVersion <= 4 && newVersion >= 5) {
                try {
                    db.rawQuery("select provider_id from track limit 1", arrayOf())?.use {
                    }
                } catch (ex: SQLException) {
                    CrashReporter.report(ex, false)
                    val sql = "alter table track add column provider_id text default '' not null"
                    db.execSQL(sql)
                }
            }
            if (oldVersion <= 5 && newVersion >= 6) {
                try {
                    db.rawQuery("select sort_order from playlist limit 1", arrayOf())?.use {
                    }
                } catch (ex: SQLException) {
                    CrashReporter.report(ex, false)
                    val sql = "alter table playlist add column sort_order integer default 0 not null"
                    db.execSQL(sql)
                }
            }
            if (oldVersion <= 6 && newVersion >= 7) {
                try {
                    db.rawQuery("select continuation from playlist limit 1", arrayOf())?.use {
                    }
                } catch (ex: SQLException) {
                    CrashReporter.report(ex, false)
                    val sqls = arrayOf(
                        "alter table playlist add column continuation text default '' not null",
                        "alter table playlist add column page integer default 0 not null",
                        "alter table playlist add column keyword text default '' not null"
                    )
                    for (sql in sqls) {
                        db.execSQL(sql)
                    }
                }
            }
            if (oldVersion <= 7 && newVersion >= 8) {
                try {
                    db.rawQuery("select retention_ms from playlist limit 1", arrayOf())?.use {
                    }
                } catch (ex: SQLException) {
                    CrashReporter.report(ex, false)
                    // The -1 default matches the retention_ms definition that onCreate uses for
                    // new databases.
                    val sql = "alter table playlist add column retention_ms integer default -1 not null"
                    db.execSQL(sql)
                }
            }
        } catch (e:RuntimeException) {
            // Reporting and rethrowing lets the framework abort its upgrade transaction, so the
            // stored version is not raised past a failed step.
            CrashReporter.report(e, false)
            throw e
        }
    }

    /**
     * Any failure is reported and rethrown. Because setTransactionSuccessful is then skipped, the
     * endTransaction in finally rolls back every table, index, trigger and built-in row.
     */
    override fun onCreate(db: SQLiteDatabase) {
        try {
            db.beginTransaction()

            // Create Track Playlist
            var sql = "CREATE TABLE IF NOT EXISTS playlist_track (id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER DEFAULT 0 NOT NULL, track_id INTEGER DEFAULT 0 NOT NULL, position INTEGER DEFAULT 0 NOT NULL, bookmark_position INTEGER DEFAULT 0 NOT NULL, bookmark_playlist_id INTEGER DEFAULT -1 NOT NULL, created_date LONG DEFAULT 0 NOT NULL, FOREIGN KEY (playlist_id)REFERENCES playlist(id) ON DELETE CASCADE , FOREIGN KEY (track_id)REFERENCES playlist(id) ON DELETE CASCADE);"
            // playlist_track is created before playlist. SQLite accepts a foreign key that names a
            // table which does not exist yet.
            db.execSQL(sql)
            sql = "CREATE INDEX IF NOT EXISTS track_id_index ON playlist_track (track_id);"
            // These indexes serve lookups by track or by playlist, including the deletes that the
            // two triggers run.
            db.execSQL(sql)
            sql = "CREATE INDEX IF NOT EXISTS playlist_id_index ON playlist_track (playlist_id);"
            db.execSQL(sql)

            // Create Playlist
            sql = "CREATE TABLE IF NOT EXISTS playlist (id INTEGER PRIMARY KEY AUTOINCREMENT, is_root TEXT DEFAULT NULL, name TEXT DEFAULT '' NOT NULL, cover_art TEXT DEFAULT '' NOT NULL, created_date LONG DEFAULT 0 NOT NULL, modified_date LONG DEFAULT 0 NOT NULL, yt_created_date LONG DEFAULT 0 NOT NULL, yt_modified_date LONG DEFAULT 0 NOT NULL, type INTEGER DEFAULT '0' NOT NULL, type_filter TEXT DEFAULT '' NOT NULL, youtube_id TEXT DEFAULT '' NOT NULL, channel_id TEXT DEFAULT '' NOT NULL, description TEXT DEFAULT '' NOT NULL, position INTEGER DEFAULT 0 NOT NULL, track_count INTEGER DEFAULT 0 NOT NULL, added_count INTEGER DEFAULT 0 NOT NULL, user_filter TEXT DEFAULT '' NOT NULL, sort_order INTEGER DEFAULT 0 NOT NULL, continuation TEXT DEFAULT '' NOT NULL, page INTEGER DEFAULT 0 NOT NULL, keyword TEXT DEFAULT '' NOT NULL, retention_ms INTEGER DEFAULT -1 NOT NULL);"
            // This definition already holds sort_order, continuation, page, keyword and
            // retention_ms, so a new database created at version 8 needs no onUpgrade step.
            db.execSQL(sql)
            sql = "CREATE TRIGGER IF NOT EXISTS playlist_delete_trigger\nBEFORE DELETE ON playlist FOR EACH ROW \nBEGIN\nDELETE from playlist_track WHERE playlist_id = OLD.ID;\nEND     "
            // Removes a playlist's rows from playlist_track before the playlist row itself is
            // deleted. This does not rely on SQLite's foreign-key enforcement, which is off unless
            // a connection enables it.
            db.execSQL(sql)

            // Create Track
            sql = "CREATE TABLE IF NOT EXISTS track (id INTEGER PRIMARY KEY AUTOINCREMENT, file_name TEXT DEFAULT '' NOT NULL, duration INTEGER DEFAULT 0 NOT NULL, artist TEXT DEFAULT '' NOT NULL, album TEXT DEFAULT '' NOT NULL, title TEXT DEFAULT '' NOT NULL, title_lower TEXT DEFAULT '' NOT NULL, description TEXT DEFAULT '' NOT NULL, artist_lower TEXT DEFAULT '' NOT NULL, album_lower TEXT DEFAULT '' NOT NULL, genre_lower TEXT DEFAULT '' NOT NULL, genre TEXT DEFAULT '' NOT NULL, track_number_int INTEGER DEFAULT 0 NOT NULL, disk_number TEXT DEFAULT '' NOT NULL, lyrics TEXT DEFAULT '' NOT NULL, rating INTEGER DEFAULT 0 NOT NULL, playcnt INTEGER DEFAULT 0 NOT NULL, coverart_path TEXT DEFAULT '' NOT NULL, scanned INTEGER DEFAULT 0 NOT NULL, listened INTEGER DEFAULT 0 NOT NULL, flag INTEGER DEFAULT 0 NOT NULL, android_coverart_path TEXT DEFAULT '' NOT NULL, visible INTEGER DEFAULT 1 NOT NULL, type TEXT DEFAULT '' NOT NULL, name TEXT DEFAULT '' NOT NULL, published LONG DEFAULT 0 NOT NULL, modified LONG DEFAULT 0 NOT NULL, sort_path TEXT DEFAULT '' NOT NULL, duration_text TEXT DEFAULT '' , artist_art TEXT DEFAULT '' NOT NULL,album_art text default '' not null, album_art_web text default '' not null, artist_art_web text default '' not null, tags text default '' not null, download_status integer default 0 not null, license text default '' not null, provider integer default 0 not null, provider_id String default '' not null);"
            // Already holds every column that upgrade steps 2 to 5 add.
            db.execSQL(sql)

            sql = "CREATE UNIQUE INDEX IF NOT EXISTS track_index_name ON track (file_name);"
            // file_name is unique, so inserting a second track with the same file_name fails
            // unless the insert states a conflict rule.
            db.execSQL(sql)
            sql = "CREATE TRIGGER IF NOT EXISTS track_delete_trigger\nBEFORE DELETE ON track FOR EACH ROW \nBEGIN\nDELETE from playlist_track WHERE track_id = OLD.ID;\nEND"
            // Does the same as the playlist trigger for a deleted track, clearing its
            // playlist_track rows first.
            db.execSQL(sql)

            // Create Search history
            sql = "CREATE TABLE IF NOT EXISTS search_history (id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT DEFAULT '' NOT NULL, search_count INTEGER DEFAULT 0 NOT NULL);"
            db.execSQL(sql)
            sql = "CREATE UNIQUE INDEX IF NOT EXISTS search_history_index_name ON search_history (keyword);"
            // Allows one row per keyword.
            db.execSQL(sql)

            // Built-in playlists
            insertPlaylist(db, 15, "f1")

            insertPlaylist(db, 14, "h1")

            insertPlaylist(db, 16, "q1")

            insertPlaylist(db, 17, "b1")

            // Reached only when every statement and built-in insert above has succeeded.
            db.setTransactionSuccessful()

        } catch (e:Exception) {
            // The report is typed as AtDbCreateException, and the actual cause goes in its
            // details.
            CrashReporter.report(AtDbCreateException(), true, CrashReporter.buildErrorDetails(e, false))
            throw e
        } finally {
            // Always runs, and commits only if setTransactionSuccessful was reached.
            db.endTransaction()
        }
    }
}
