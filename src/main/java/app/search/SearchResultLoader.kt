/*
 * Shares a track's details metadata through a share chooser on the main thread, and does nothing
 * when that metadata is blank.
 */
package app.search

import app.media3.ShareChooserTask
import app.track.Track
import com.at.BaseApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SearchResultLoader(private val item: Track) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Text that holds only whitespace counts as blank, so it stops here before any UI work.
        if (item.getDetailsMetadata().isBlank()) return
        val context = BaseApplication.mainActivity
        val details = item.getDetailsMetadata()
        withContext(Dispatchers.Main) { ShareChooserTask(context, details).share() }
    }
}
