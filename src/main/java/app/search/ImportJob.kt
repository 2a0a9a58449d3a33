/*
 * Finds or creates the playlist for the folder name, passing 151, sets its keyword to the folder
 * name plus a fixed suffix, and then opens it on the main thread through OpenTracksTask with the
 * replace flag.
 */
package app.search

import app.database.PlaylistRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.at.MainActivity

class ImportJob(
    private val mainActivity: MainActivity,
    private val folderName: String,
    private val replace: Boolean
) {

    suspend fun run() {
        val playlist = PlaylistRepository.findOrCreateByKeyword(mainActivity, folderName, 151)
        
        playlist.keyword = folderName + "aJAR5f"

        // Switch to the main thread
        withContext(Dispatchers.Main) {
            OpenTracksTask(mainActivity, folderName, playlist, replace).run()
        }
    }
}
