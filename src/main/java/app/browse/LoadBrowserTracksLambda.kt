/*
 * Loads the entries for the fragment's current folder off the main thread and posts them to the
 * browser list. A non-zero foldersType lists the folder through the Dropbox helper, syncs that
 * listing as a playlist and copies each synced track's trackId into the matching entry's duration.
 * Type 0 rebuilds the fragment's folder map from the local track database, takes the current
 * folder's set and sorts its folders and files separately by the saved local order. Either result
 * is handed to UpdateBrowserItemsLambda on the main dispatcher.
 */
package app.browse

import app.common.AppUtils
import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors
import app.database.LocalTracksQuery
import app.database.TrackSyncTask
import app.playlist.Playlist
import app.themes.ServiceLocator
import app.util.AppHelpers
import com.at.components.options.Options
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadBrowserTracksLambda(val host: FolderListFragment) : suspend (CoroutineScope) -> Unit? {
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        // A missing activity returns null and a finishing or destroyed one returns Unit; in both
        // cases the list is left unchanged.
        val activity = host.activity ?: return null
        if (activity.isDestroyed() || activity.isFinishing()) {
            return Unit
        }
        val browserItems: List<BrowserItem>
        if (host.foldersType != 0) {
            val listing: List<BrowserItem> =
                ServiceLocator.dropboxHelper().listFolder(host.currentPath) as List<BrowserItem>
            val tracks = AppUtils.toTracks(listing)
            val playlist: Playlist = Playlist(tracks = tracks)
            withContext(Dispatchers.IO) { TrackSyncTask(activity, playlist, false).run() }
            val playlistTracks = playlist.tracks
            // Values are matched by index, so they are copied only when both lists are non-empty
            // and equal in size. For example, 5 entries and 5 tracks give entry 2 the trackId of
            // track 2, while 5 entries and 4 tracks copy nothing.
            if (!listing.isEmpty() && !playlistTracks.isEmpty() && listing.size == playlistTracks.size) {
                val size: Int = listing.size
                for (i in 0 until size) {
                    listing.get(i).duration = playlistTracks.get(i).trackId
                }
            }
            browserItems = listing
        } else {
            // The map is emptied and then refilled from a fresh read of all local tracks, which
            // runs on DbExecutors.executor.
            host.itemsByFolder.clear()
            val map = host.itemsByFolder
            val localTracks = withContext(DbExecutors.executor) {
                DatabaseReadWithValue(activity, ArrayList(), LocalTracksQuery())
            }
            map.putAll(FolderListFragment.groupByFolder(localTracks))
            val currentPath: String = host.currentPath
            // Map keys are the folders' full paths, as groupByFolder makes them.
            val folderKey: String = currentPath
            // A folder with no key in the map gives an empty list instead of failing.
            val folderSet: Set<BrowserItem>? = host.itemsByFolder.get(folderKey)
            val folderContents: List<BrowserItem> = folderSet?.toList() ?: emptyList()
            val folders: ArrayList<BrowserItem> = ArrayList<BrowserItem>()
            val files: ArrayList<BrowserItem> = ArrayList<BrowserItem>()
            // Each entry goes to exactly one of the two lists, chosen by whether its type is
            // FOLDER.
            for (next in folderContents) {
                if (next.type == ItemKind.FOLDER) {
                    folders.add(next)
                    continue
                }
                files.add(next)
            }
            val sortedFolders: ArrayList<BrowserItem> =
                ArrayList(AppHelpers.sortTracksByOrderList(Options.localTracksOrder, folders))
            val sortedFiles: Collection<BrowserItem> =
                AppHelpers.sortTracksByOrderList(Options.localTracksOrder, files)
            // Folders are listed before files
            browserItems = (sortedFolders + ArrayList(sortedFiles)).toList()
        }
        withContext(Dispatchers.Main, UpdateBrowserItemsLambda(host, browserItems))
        return Unit
    }
}
