/*
 * Finds or creates a playlist for the title keyword and loads its page. It then takes the first
 * track, looks up that track's author URL on IO, stores the result in the shared holder and opens
 * it on Main.
 */
package app.track

import app.database.PlaylistRepository
import app.feed2.CachedPageLoader
import app.share.FetchAuthorJob
import com.at.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SearchAndPlayTask(private val act: MainActivity, private val title: String, private val context: MainActivity, private val sourceUrl1: Ref.ObjectRef<Any>) {
    internal suspend fun run() {
        val playlist = PlaylistRepository.findOrCreateByKeyword(act, title, 100)
        withContext(Dispatchers.IO) { CachedPageLoader(context, playlist, title) }
        // A playlist with no tracks ends the task without opening anything.
        if (!playlist.hasTracks()) {
            return
        }
        val track = playlist.tracks[0]
        val tmpArtistUrl = withContext(Dispatchers.IO) { FetchAuthorJob(track.urlId).run() }
        sourceUrl1.element = tmpArtistUrl
        withContext(Dispatchers.Main) { RadioArtistOpener(sourceUrl1 as Ref.ObjectRef<Any?>, track, context).invoke(this) }
    }
}
