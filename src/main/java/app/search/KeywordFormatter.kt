/*
 * Fetches one page of search results for a keyword and parses its tracks into a new Playlist. The
 * caller's Ref holders receive the page URL and the raw response, so the caller can read both
 * after the call.
 */
package app.search

import app.feed2.PodcastLoader
import app.themes.ServiceLocator
import app.media3.YoutubeConfig
import app.playlist.Playlist
import com.at.BaseApplication
import kotlinx.coroutines.CoroutineScope
import java.util.Locale
import kotlin.jvm.internal.Ref

class KeywordFormatter(
    private val ref: Ref.ObjectRef<String>,
    private val keyword: String,
    private val index: Ref.IntRef,
    private val output: Ref.ObjectRef<String>,
) : suspend (CoroutineScope) -> Playlist {
    override suspend fun invoke(scope: CoroutineScope): Playlist {
        // The page number is index plus one, so index 0 asks for page 1, and a period is added
        // after the keyword.
        val url = String.format(Locale.US, YoutubeConfig.searchUrlFormat.value, "$keyword.", index.element + 1)

        ref.element = url
        output.element = ServiceLocator.networkHelper().fetchInternal(BaseApplication.mainActivity, ref.element, false, null)
        // Tracks parsed from the fetched page
        val tempPlaylist = Playlist()
        if (!PodcastLoader.isFailureResponse(output.element)) {
            PodcastLoader.parseTracksInto(output.element, tempPlaylist)
        }

        val trackCount = tempPlaylist.tracks.size
        return tempPlaylist
    }
}
