/*
 * Exports every playlist to a file and shares the files in one send-multiple intent. Playlist ids
 * and names are read on the database executor, and each name is mapped to a display title. Each
 * playlist is then exported in turn on the IO dispatcher. The titles are turned back into share
 * paths, and only files that exist are attached as content URIs; with no playlists, nothing is
 * launched.
 */
package app.actions2

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import atradio.app.R
import com.at.MainActivity
import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors
import app.database.PlaylistsWithTracksQuery
import app.feed2.PlaylistExportJob
import app.playlist.Playlist
import app.playlist.PlaylistHelper
import app.common.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.media3.AppConfig
import java.io.File

suspend fun sharePlaylists(activity: MainActivity) {
    val params = ArrayList<Pair<Long, String>>()
    val query = PlaylistsWithTracksQuery(params)
    val executor = DbExecutors.executor

    val stackObject = withContext(executor) { DatabaseReadWithValue(activity, params, query) }

    val genres = stackObject as ArrayList<*>
    val files = ArrayList<String>()

    for (entry in genres) {
        val g = entry as Pair<*, *>
        var genreName = g.second as String
        val genreNameFromActivity = AppConfig.getGenreName(genreName)

        // A non-empty name from AppConfig replaces the stored one, and the translated title falls
        // back to that name when it is blank.
        if (genreNameFromActivity.length != 0) {
            genreName = genreNameFromActivity
        }

        val translatedTitle = AppUtils.translateTitle(genreName).ifBlank { genreName }
        val playlist = Playlist()
        playlist.id = (g.first as Number).toLong()
        playlist.title = translatedTitle
        // Each export finishes before the next starts, so all files are written before any path is
        // checked below.
        withContext(Dispatchers.IO) { PlaylistExportJob(activity, playlist, "", true) }

        files.add(translatedTitle)
    }

    if (files.isNotEmpty()) {
        val shareIntent = Intent("android.intent.action.SEND_MULTIPLE")
        shareIntent.setType("*/*")
        val uris = ArrayList<Uri>()

        for (f in files) {
            val filePath = PlaylistHelper.buildSharePath(activity, f, true)
            val file = File(filePath)
            // A file missing at its share path is left out, so the intent can carry fewer streams
            // than there are playlists.
            if (file.exists()) {
                // getUriForFile throws IllegalArgumentException unless a provider is declared for
                // this authority that covers the file's directory.
                val uri = FileProvider.getUriForFile(activity, "${activity.getPackageName()}.fileprovider", file)
                uris.add(uri)
            }
        }

        shareIntent.setFlags(1)
        shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris)

        val appTitle = activity.getString(R.string.application_title)
        shareIntent.putExtra("android.intent.extra.SUBJECT", appTitle)
        shareIntent.putExtra("android.intent.extra.TEXT", "Share playlists")

        val packageManager = activity.packageManager
        val resolveInfoList = packageManager.queryIntentActivities(shareIntent, 65536)

        for (info in resolveInfoList) {
            val packageName = info.activityInfo.packageName
            // The first matching activity whose package name starts with this prefix becomes the
            // explicit target; if none matches, the system resolves the intent.
            if (packageName.startsWith("org.telegram.messenger", false)) {
                val appInfo = info.activityInfo
                val packageName2 = appInfo.packageName
                val name = appInfo.name
                shareIntent.setClassName(packageName2, name)
                break
            }
        }

        shareIntent.setFlags(268435456)
        activity.startActivity(shareIntent)
    }
}
