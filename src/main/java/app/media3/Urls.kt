package app.media3

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Addresses the search result lists request: the search, continuation, playlist and channel
 * pages, the artist and album lists, and the thumbnail size markers. As in YoutubeConfig, each
 * value comes from the app's remote configuration, here under "Urls." and the name of its
 * member, and is read again on every use; a name the configuration lacks gives "".
 */
object Urls {

    private fun config(name: String): String = FirebaseRemoteConfig.getInstance().getString(name)

    val channelUrl: String get() = config("Urls.channelUrl")
    val webSearchUrl: String get() = config("Urls.webSearchUrl")

    fun searchUrl(): String = config("Urls.searchUrl")
    fun nextPageUrl(): String = config("Urls.nextPageUrl")
    fun playlistUrl(): String = config("Urls.playlistUrl")
    fun artistUrl(): String = config("Urls.artistUrl")
    fun albumUrl(): String = config("Urls.albumUrl")

    /** Formatted with the 1-based page number. */
    fun pagedAlbumUrl(): String = config("Urls.pagedAlbumUrl")

    fun smallThumbMarker(): String = config("Urls.smallThumbMarker")
    fun largeThumbMarker(): String = config("Urls.largeThumbMarker")
}
