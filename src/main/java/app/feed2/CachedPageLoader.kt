/*
 * Fills the given playlist in place and returns it. A saved playlist (id other than -1) gets its
 * track filter applied on the database executor. An unsaved one is parsed from the feed fetched at
 * the search base URL plus url.
 */
package app.feed2

import android.content.Context
import app.actions.DatabaseReadAction
import app.actions.DbExecutors
import app.database.ApplyTrackFilterCoroutine
import app.media3.ResourceKeys
import app.playlist.Playlist
import app.themes.ServiceLocator
import com.at.BaseApplication
import kotlinx.coroutines.withContext

suspend fun CachedPageLoader(context: Context, pl: Playlist, url: String): Playlist {
    if (pl.id != -1L) {
        withContext(DbExecutors.executor) { DatabaseReadAction(context, ApplyTrackFilterCoroutine(pl)) }
    } else {
        val content = ServiceLocator.networkHelper().fetchInternal(BaseApplication.mainActivity, ResourceKeys.searchBaseUrl + url, false, null)
        PlaylistParser2.parseFeedEntries(content, pl)
    }

    return pl
}
