/*
 * Builds a search URL from the configured format and the title, fetches it, and parses the tracks
 * in the response into a new Playlist. The URL and the raw response are also written into the two
 * shared references, so the caller can read both after this returns.
 */
package app.search

import app.playlist.Playlist
import app.feed2.PodcastLoader
import app.themes.ServiceLocator
import app.media3.YoutubeConfig
import com.at.BaseApplication
import kotlin.jvm.internal.Ref

class SearchResultsLoader(private val message: Ref.ObjectRef<String>, private val title: String, private val append: Ref.ObjectRef<String>, private val parseOption: Boolean) {
    suspend operator fun invoke(): Playlist {
        val str2 = YoutubeConfig.searchUrlFormat.value as String
        val obj = String.format(str2, 0, title)
        
        message.element = obj
        
        val result = ServiceLocator.networkHelper().fetchInternal(BaseApplication.mainActivity, message.element, false, null)
        append.element = result
        
        val playlist = Playlist()
        PodcastLoader.parseTracksInto(append.element, playlist)
        playlist.tracks!!.size
        
        return playlist
    }
}
