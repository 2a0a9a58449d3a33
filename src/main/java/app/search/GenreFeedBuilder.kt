/*
 * Builds a genre feed for a track list adapter and then applies it to the given fragment. Tracks
 * for the adapter's genre code are first loaded into a new playlist on the IO dispatcher. Six
 * built-in entries are then put in front of them. The resulting list becomes the adapter's items,
 * and ApplyFeedCoroutine runs on the main dispatcher.
 */
package app.search

import androidx.recyclerview.widget.b2_2
import app.artwork.HomeFragment
import app.core.AppContext
import app.feed2.CacheLoader
import app.feed2.GenreNames
import app.media3.LocaleUtils
import app.media3.AppConfig
import app.playlist.Playlist
import app.playlist.PlaylistHelper
import app.track.Track
import atradio.app.R
import com.at.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.random.Random

suspend fun buildGenreFeed(adapter: TrackListAdapter, fragment: b2_2) {
    val genreCode = adapter.section.genreCode
    val playlist = Playlist()
    // With no fragment context nothing is loaded, but the six built-in entries are still added to
    // the empty playlist.
    adapter.fragment.context?.let { context ->
        val genreUrl = AppConfig.getGenreFolderUrl(genreCode)
        val url = PlaylistHelper.getChartUrl()
        withContext(Dispatchers.IO) {
            CacheLoader(context, playlist, genreUrl, url).load()
        }
    }

    val tracks = playlist.tracks
    val appContext = AppContext.appContext

    // Each entry is inserted at index 0, so the last one inserted ends up first. The final order
    // is best, trending, all songs, top hits, jar, this entry, then the loaded tracks.
    val genreTrack = Track().apply {
        title = appContext?.getString(R.string.independent_music).orEmpty()
        setUrlId(AppConfig.genreBaseUrl + "/g/j/$genreCode")
        coverArt = GenreNames.primary[genreCode].orEmpty()
    }
    tracks.add(0, genreTrack)

    val jarTrack = Track().apply {
        title = appContext?.getString(R.string.artists_albums_c_music).orEmpty()
        setUrlId(AppConfig.genreBaseUrl + "/g/j/jar/$genreCode")
        coverArt = GenreNames.secondary[genreCode].orEmpty()
    }
    tracks.add(0, jarTrack)

    val topTrack = Track().apply {
        title = formatTitleWithSubtitle(R.string.top_hits, genreCode)
        setUrlId(AppConfig.genreBaseUrl + "/cr/ge/" + genreCode)
        setCoverArt(AppConfig.genreBaseUrl + "/cr/ge/i/" + genreCode)
    }
    tracks.add(0, topTrack)

    val allSongsTrack = Track().apply {
        title = formatTitleWithSubtitle(R.string.music, genreCode)
        urlId = ""
        val nameResId = AppConfig.genreMap[genreCode]
        // The description is the localized genre name, a space, then the localized music string,
        // or just that string when the genre has no mapping.
        var genreName = appContext?.getString(R.string.music).orEmpty()
        if (nameResId != null) {
            genreName = appContext?.getString(nameResId) + " " + genreName
        }
        tags = "all_songs"
        description = genreName
        setCoverArt(HomeFragment.featuredImageUrls.random(Random))
    }
    tracks.add(0, allSongsTrack)

    val trendingTrack = Track().apply {
        title = formatTitleWithSubtitle(R.string.trending, genreCode)
        urlId = ""
        val nameResId = AppConfig.genreMap[genreCode]
        var genreName = "music"
        if (nameResId != null) {
            var englishResources: android.content.res.Resources? = null
            // English names are read only while the main activity is alive and not finishing.
            // Otherwise the description falls back to "music".
            BaseApplication.mainActivity?.let { activity ->
                if (!activity.isDestroyed && !activity.isFinishing) {
                    englishResources = LocaleUtils.getEnglishResources(activity)
                }
            }
            genreName = englishResources?.getString(nameResId) ?: "music"
        }
        tags = "trending_songs_ht"
        description = genreName
        this.userFilter = genreCode
        setCoverArt(HomeFragment.promoImageUrls.random(Random))
    }
    tracks.add(0, trendingTrack)

    val best = Track().apply {
        title = formatTitleWithSubtitle(R.string.best_choice, genreCode)
        setUrlId(AppConfig.getGenreUrl(genreCode))
        setCoverArt(AppConfig.getGenreItemUrl(genreCode))
    }
    tracks.add(0, best)

    adapter.items = tracks

    withContext(Dispatchers.Main) {
        ApplyFeedCoroutine(adapter, fragment)
    }
}
