/*
 * Fetches one page of search results for keyword and parses it into a new Playlist, leaving the
 * page URL and raw reply in the Ref holders for the caller.
 */
package app.search

import com.at.BaseApplication
import app.media3.YoutubeConfig
import app.feed2.PodcastLoader
import app.playlist.Playlist
import app.themes.ServiceLocator
import kotlin.jvm.internal.Ref

/**
 * The job used to perform a search and parse the response.
 */
class SearchJob(
    private val query: Ref.ObjectRef<String>,
    private val count: Ref.IntRef,
    private val keyword: String,
    private val resultHolder: Ref.ObjectRef<String>,
    private val ascending: Boolean
) {
    suspend fun run(): Playlist {
        // The first argument grows by 200 per count step: a count of 2 gives 400. The count itself
        // is only read, never changed.
        query.element = YoutubeConfig.searchPageUrlFormat.value.format(
            count.element * 200, keyword
        )
        val networkHelper = ServiceLocator.networkHelper()
        resultHolder.element = networkHelper.fetchInternal(BaseApplication.mainActivity, query.element, false, null)
        val playlist = Playlist()
        PodcastLoader.parseTracksInto(resultHolder.element, playlist)
        return playlist
    }
}
