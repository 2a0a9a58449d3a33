/*
 * Requests one channel page, sized by its page number, and parses the response into a new
 * Playlist.
 */
package app.feed2

import com.at.BaseApplication
import app.media3.YoutubeConfig
import app.playlist.Playlist
import app.themes.ServiceLocator

/**
 * Fetches one page of a channel and parses it into a [Playlist].
 */
object PageLoader {

    suspend fun load(page: Int, channelUrl: String): Playlist {
        // Page 2 is fixed at 10; otherwise it is 50 per earlier page plus 10, so page 1 gives 10
        // and page 3 gives 110.
        val pageSize = if (page == 2) 10 else 50 * (page - 1) + 10
        val url = YoutubeConfig.pageUrlFormat.value.format(pageSize, channelUrl)
        val responseData = ServiceLocator.networkHelper().fetchInternal(BaseApplication.mainActivity, url, false, null)
        val playlist = Playlist()
        ShowParser.parseInto(responseData, playlist)
        return playlist
    }
}
