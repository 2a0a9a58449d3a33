/*
 * Builds a keyword search URL, fetches it through the network helper and parses the reply into a
 * new Playlist; the URL and raw reply stay in the two Ref holders for the caller to read.
 */
package app.search

import com.at.BaseApplication
import app.media3.YoutubeConfig
import app.feed2.PodcastLoader
import app.playlist.Playlist
import app.themes.ServiceLocator
import kotlin.jvm.internal.Ref
import java.util.Locale

/**
 * A job for performing a keyword search on the network.
 */
class KeywordSearchJob(
    private val holder: Ref.ObjectRef<String>,
    private val keyword: String,
    private val resultHolder: Ref.ObjectRef<String>
) {
    suspend fun run(): Playlist {
        // The keyword gets a trailing period before formatting, and Locale.US keeps the number 1
        // formatted the same under any device locale.
        holder.element = YoutubeConfig.keywordUrlFormat.value.format(
            Locale.US, "$keyword.", 1
        )
        val networkHelper = ServiceLocator.networkHelper()
        resultHolder.element = networkHelper.fetchInternal(BaseApplication.mainActivity, holder.element, false, null)
        val playlist = Playlist()
        val loader = PodcastLoader
        // A reply flagged as a failure is not parsed, so an empty Playlist is returned.
        if (!PodcastLoader.isFailureResponse(resultHolder.element)) {
            loader.parseTracksInto(resultHolder.element, playlist)
        }
        return playlist
    }
}
