/*
 * Reads the tracks matched by FileNamePrefixTracksQuery for folderPath into a new playlist on the
 * database executor, then queues them on the main thread to play next. Without a fragment context
 * the read is skipped, and the empty playlist makes playNextAction do nothing.
 */
package app.browse

import app.playlist.Playlist
import app.actions.DatabaseReadAction
import app.actions.DbExecutors
import app.database.FileNamePrefixTracksQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LoadFolderAction(orderAction: BrowserViewModel,folderPath: String,) {
        val playNextPlaylist = Playlist()
        val mContext = orderAction.fragment.context
        mContext?.also {
            val dbFileH1 =
                FileNamePrefixTracksQuery(playNextPlaylist, folderPath)
            withContext(DbExecutors.executor) {
                DatabaseReadAction(mContext, dbFileH1)
            }
        }
        withContext(Dispatchers.Main) {
            playNextPlaylist.playNextAction(orderAction)
        }
    }
