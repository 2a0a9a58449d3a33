/*
 * Finds or creates the playlist for the path, passing 150, then on the main thread opens it under
 * the given name through PlaylistOpenTask with resetPosition false.
 */
package app.search

import app.database.PlaylistRepository
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlaylistImportJob(
    private val activity: MainActivity,
    private val path: String,
    private val name: String
) {

    suspend fun run() {
        val playlist = PlaylistRepository.findOrCreateByKeyword(activity, path, 150)

        withContext(Dispatchers.Main) {
            PlaylistOpenTask(activity, name, playlist, false).run()
        }
    }
}
