/*
 * Finds or creates the stored playlist for a keyword, then shows it through ShowSearchCoroutine on
 * the main thread, passing on the title and dontRecurse flag.
 */
package app.search

import app.database.PlaylistRepository
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoadAndOpenTask(
    private val activity: MainActivity,
    private val keyword: String,
    private val title: String,
    private val dontRecurse: Boolean
) {
    suspend fun run() {
        val playlist = PlaylistRepository.findOrCreateByKeyword(activity, keyword, 152)
        withContext(Dispatchers.Main) {
            ShowSearchCoroutine(
                activity,
                title,
                playlist,
                dontRecurse
            ).invoke(this)
        }
    }
}
