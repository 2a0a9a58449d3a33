/*
 * Builds a query from YoutubeConfig.queryFormat with 0 and the title, fetches it, and parses the
 * response into a new Playlist that is returned. The query and the raw response are also written
 * into the caller's two Ref holders, so the caller can read both after run returns.
 */
package app.search

import app.themes.ServiceLocator
import app.feed2.PodcastLoader
import app.media3.YoutubeConfig
import app.playlist.Playlist
import com.at.BaseApplication
import kotlin.jvm.internal.Ref

class FormatPlaylistJob(
    private val messageHolder: Ref.ObjectRef<String>,
    private val title: String,
    private val resultHolder: Ref.ObjectRef<String>,
    private val append: Boolean
) {

    suspend fun run(): Playlist {
        messageHolder.element = String.format(YoutubeConfig.queryFormat, 0, title)

        val networkManager = ServiceLocator.networkHelper()
        val context = BaseApplication.mainActivity
        val query = messageHolder.element as String

        resultHolder.element = networkManager.fetchInternal(context, query, false, null)
        
        val outPlaylist = Playlist()

        val data = resultHolder.element

        PodcastLoader.parseTracksInto(data, outPlaylist)

        outPlaylist.tracks.size
        return outPlaylist
    }
}
