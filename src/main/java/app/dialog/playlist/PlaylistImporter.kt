/*
 * Imports the tracks of several playlists one after another, walking each playlist's pages until
 * the next-page token comes back empty. fetchPage starts a coroutine for the page at currentIndex
 * and pageToken. onPageLoaded adds that page to pageItems and then fetches the next page, moves on
 * to the next playlist, or, after the last one, hands results to the callback. Both methods share
 * currentIndex, pageToken and pageItems, so pages must arrive one at a time.
 */
package app.dialog.playlist

import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.actions.ActionRunnable
import app.actions2.PlaylistsLoadedCallback
import app.media3.dismissSafely
import app.playlist.Playlist
import app.text.StringUtils
import app.track.Track
import app.util.AppHelpers
import com.at.BaseApplication
import com.at.MainActivity
import kotlinx.coroutines.launch

class PlaylistImporter(mContext: MainActivity, mPlaylist: ArrayList<Playlist>, mOauthToken: String,
                       val callback: PlaylistsLoadedCallback) {
    val context: Context = mContext
    val playlists: ArrayList<Playlist> = mPlaylist
    val oauthToken: String = mOauthToken
    var currentIndex: Int = 0
    var progressDialog: ProgressDialog? = null
    var pageToken = ""
    /**
     * Holds one pair per finished playlist, in the order of playlists; the callback receives this
     * same list object.
     */
    val results = ArrayList<Pair<Playlist?, ArrayList<Track>>>()
    var pageItems = ArrayList<Track>()
    val handler = Handler(Looper.getMainLooper())
    /**
     * Posted 1000 ms after construction, and removed when the import completes, when there are no
     * playlists, or when PlaylistPageFetch fails.
     */
    val timeoutTask = ActionRunnable(this, 2)

    init {
        handler.postDelayed(timeoutTask, 1000)
    }

    fun fetchPage() {
        val playlistRequest = PageRequest()
        playlistRequest.pageToken = pageToken
        val playlistId = playlists[currentIndex].providerId
        // With no main activity the fetch is dropped: no callback fires and timeoutTask stays
        // posted.
        val activity = BaseApplication.mainActivity ?: return
        val scope = AppHelpers.getLifecycleScope(activity)
        scope.launch { fetchPlaylistPageCoroutine(playlistRequest, playlistId) }
    }

    companion object {
        fun onPageLoaded(importer: PlaylistImporter, items: ArrayList<Track>, nextPageToken: String) {
            importer.pageItems.addAll(items)
            // An empty token closes the current playlist, and pageToken goes back to "" so the
            // next playlist starts from its first page.
            if (StringUtils.equalsIgnoreCase(nextPageToken, "", true)) {
                importer.pageToken = nextPageToken
                val genre = importer.playlists[importer.currentIndex]
                importer.results.add(Pair(genre, importer.pageItems))
                // A fresh list is needed because the old one now lives inside results.
                importer.pageItems = ArrayList()
                importer.currentIndex += 1
                if (importer.currentIndex < importer.playlists.size) {
                    importer.fetchPage()
                } else {
                    importer.handler.removeCallbacks(importer.timeoutTask)
                    dismissSafely(importer.progressDialog)
                    importer.callback(importer.results)
                }
            } else {
                importer.pageToken = nextPageToken
                importer.fetchPage()
            }
        }
    }

    /**
     * Starts the import at the first page of the first playlist; with no playlists the callback
     * gets the empty results at once.
     */
    fun execute() {
        if (playlists.isEmpty()) {
            handler.removeCallbacks(timeoutTask)
            callback(results)
            return
        }
        fetchPage()
    }
}
