/*
 * Fills the folder browser and then wires up its adapters and views. When foldersType is nonzero,
 * it lists currentPath through the Dropbox helper, wraps the result in a Playlist and runs
 * TrackSyncTask on the IO dispatcher. Otherwise it rescans local tracks on TrackLoader's
 * dispatcher, regroups folderTracks by folder, and sets homePath, plus currentPath when that is
 * empty. If the fragment is no longer alive or has no recycler, it stops there. Otherwise it
 * builds a new FolderTabAdapter, runs BrowserViewUpdater on the main thread, then loads the folder
 * index and the rows.
 */
package app.browse

import app.browse.FolderListFragment.Companion.loadFolderIndex
import app.common.AppUtils
import app.themes.ServiceLocator
import app.handlers.ProgressHandler
import app.playlist.Playlist
import app.sync.TrackFilter
import app.database.TrackSyncTask
import app.tracks.FolderTracksLoader
import app.tracks.TrackLoader
import app.media3.MediaUtils
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.coroutineScope

class BrowserInitCoroutine(private val folderList: FolderListFragment, private val activity: MainActivity) {
    suspend fun run() {
        if (folderList.foldersType != 0) {
            val repo = ServiceLocator.dropboxHelper()
            val tracks = repo.listFolder(folderList.currentPath)
            val playlist = Playlist(
                tracks = AppUtils.toTracks(tracks)
            )
            withContext(Dispatchers.IO) {
                TrackSyncTask(activity, playlist, false).run()
            }
        } else {
            // Clearing first means folder groups from an earlier scan that are absent from this
            // one are not left behind, since putAll only overwrites matching keys.
            folderList.folderTracks.clear()
            val list = ArrayList<Any?>()
            val found = withContext(TrackLoader.dispatcher) {
                FolderTracksLoader(activity, list, TrackFilter(2, null)).run()
            }
            folderList.folderTracks.putAll(folderList.groupTracksByFolder(found))
            folderList.homePath = folderList.findHomePath()
            // Only an empty currentPath is replaced, so a folder the user has already opened
            // survives a rescan.
            if (folderList.currentPath.isEmpty()) {
                folderList.currentPath = folderList.findHomePath()
            }
        }

        // Index 0 selects the path branch of FolderSelectionCallback, so a tap on a path segment
        // navigates to that folder.
        folderList.pathAdapter?.callback = FolderSelectionCallback(folderList, 0)

        // These checks come after the scan because the fragment may have been detached while the
        // scan was suspended.
        if (!MediaUtils.isFragmentAlive(folderList)) {
            return
        }
        if (folderList.folderRecycler == null) {
            return
        }

        folderList.browserState = FolderTabAdapter(folderList.foldersType, folderList)
        folderList.browserState?.listener = ProgressHandler(folderList, 8)
        // A tap on a row opens its folder or plays the folder's files from it.
        folderList.browserState?.callback = FolderRowClickCallback(folderList)

        val paths = folderList.currentFolderPaths()
        withContext(Dispatchers.Main) {
            BrowserViewUpdater(folderList, paths).run()
        }
        folderList.loadFolderIndex()
        // Then the rows of the folder shown are read into the list.
        coroutineScope { LoadBrowserTracksLambda(folderList).invoke(this) }
    }
}
