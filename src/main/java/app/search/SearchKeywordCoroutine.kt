/*
 * Fetches a keyword search page and parses its tracks into a new playlist, storing the built url
 * and the raw response in the caller's refs. A failure response gives back an empty playlist
 * instead of throwing.
 */
package app.search

import app.feed2.PodcastLoader
import app.media3.YoutubeConfig
import app.playlist.Playlist
import app.themes.ServiceLocator
import com.at.BaseApplication
import java.util.Locale
import kotlin.jvm.internal.Ref

// The url and response refs are shared with the caller, which reads them afterwards.
suspend fun searchKeywordCoroutine(
    urlRef: Ref.ObjectRef<String>,
    keyword: String,
    responseRef: Ref.ObjectRef<String>
): Playlist {
    // A period is appended to the keyword, and the format's second argument is always 1.
    val url = String.format(
        Locale.US,
        YoutubeConfig.searchUrlFormat.value as String,
        keyword + ".", 1
    )
    urlRef.element = url
    val raw = ServiceLocator.networkHelper().fetchInternal(
        BaseApplication.mainActivity, urlRef.element, false, null
    )
    responseRef.element = raw
    val playlist = Playlist()
    if (!PodcastLoader.isFailureResponse(responseRef.element as String)) {
        PodcastLoader.parseTracksInto(responseRef.element as String, playlist)
    }
    playlist.tracks.size
    return playlist
}
