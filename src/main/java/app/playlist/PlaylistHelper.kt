/*
 * Utility object for playlists: it copies and merges Playlist fields and tracks, turns tracks into
 * MediaItem2 entries, and builds share-file paths and the home, chart and trending URLs that
 * depend on the country. The URL builders read Options.countryCode and LocaleUtils on each call,
 * so a changed option takes effect on the next call. The suspend helpers move work off the
 * caller's thread: fetching and searching go to Dispatchers.IO, and the cache check's database
 * read goes to DbExecutors.executor. The UI helpers touch BaseApplication.mainActivity only while
 * it is neither destroyed nor finishing.
 */
package app.playlist

import android.content.Context

import atradio.app.R

import app.actions.DatabaseReadWithValue
import app.actions.DbExecutors

import app.alerts.DialogHelper

import app.database.PlaylistCreatedDate

import app.feed2.PlaylistParsers

import app.media3.LocaleUtils
import app.media3.MediaItem2
import app.media3.MediaTextUtils
import app.media3.getLocalizedName
import app.media3.YoutubeConfig
import app.media3.AppConfig

import app.search.SearchLauncher

import app.track.Track

import com.at.BaseApplication
import com.at.components.options.Options

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PlaylistHelper {
    /**
     * Names looked up by position, with empty strings at indices 2, 9 and 10.
     */
    val PLAYLIST_TYPE_NAME = arrayOf(
        "playlist", "search", "", "genres", "live",
        "new_search", "history", "queue", "bookmarks", "",
        "", "playlists_screen", "artist", "album", "genre",
        "tracks", "atl", "hearthis_genre", "reco", "dl_genre",
        "offline_video"
    )
    val lazyNames = lazy(ListItem)
    
    /**
     * Copies the eleven metadata fields into a new Playlist; title and tracks are not copied and
     * stay as a fresh Playlist() has them.
     */
    fun copyPlaylist(playlist: Playlist): Playlist {
        return Playlist().apply {
            id = playlist.id
            providerId = playlist.providerId
            continuation = playlist.continuation
            page = playlist.page
            keyword = playlist.keyword
            retentionMs = playlist.retentionMs
            trackCount = playlist.trackCount
            type = playlist.type
            channelId = playlist.channelId
            coverArt = playlist.coverArt
            sortOrder = playlist.sortOrder
        }
    }

    /**
     * Writes result's metadata and title into playlist in place, then merges result's tracks ahead
     * of the existing ones. trackCount is first copied from result and is recomputed only when
     * result brings tracks.
     */
    fun updatePlaylist(result: Playlist, playlist: Playlist) {
        playlist.id = result.id
        playlist.providerId = result.providerId
        playlist.continuation = result.continuation
        playlist.page = result.page
        playlist.keyword = result.keyword
        playlist.retentionMs = result.retentionMs
        playlist.trackCount = result.trackCount
        playlist.type = result.type
        playlist.channelId = result.channelId
        playlist.coverArt = result.coverArt
        playlist.sortOrder = result.sortOrder
        playlist.title = result.title
        mergeTracks(result.tracks, playlist)
    }

    fun mergeTracks(tracks: List<Track>, playlist: Playlist) {
        // An empty list leaves tracks and trackCount untouched. Example: existing [a, b] and new
        // [b, c] give [b, c, a] and trackCount 3, because distinctBy keeps the first occurrence.
        if (tracks.isNotEmpty()) {
            // New tracks come first; duplicates are dropped by url id
            val unique = (tracks + playlist.tracks).distinctBy { it.urlId }
            playlist.tracks = ArrayList(unique)
            playlist.trackCount = playlist.tracks.size
        }
    }

    fun toPlaylistEntries(tracks: ArrayList<Track>): ArrayList<MediaItem2> =
        ArrayList(
            tracks.map {
                MediaItem2(
                    coverArt = it.coverArt,
                    id = it.trackId.toInt(),
                    title = it.title,
                    tags = it.tags,
                    url = it.urlId
                )
            }
        )

    /**
     * Stores either tags or url, never both. A non-empty or null tags value sets tags (null
     * becomes empty) and leaves urlId alone; an empty tags string stores url as urlId instead.
     */
    fun createTrack(stringRes: Int, url: String, tags: String?, coverArt: String): Track =
        Track().apply {
            if (tags != "") {
                this.tags = tags.orEmpty()
            } else {
                urlId = url
            }
            // The title comes from stringRes only while the main activity is alive; otherwise it
            // is empty.
            title = BaseApplication.mainActivity?.run {
                if (!isDestroyed && !isFinishing) getString(stringRes) else null
            } ?: ""
            this.coverArt = coverArt
        }

    /**
     * The added_to format string receives the localized name of text; nothing is shown without a
     * live main activity.
     */
    fun showAddedToast(text: String) {
        BaseApplication.mainActivity?.run {
            if (!isDestroyed && !isFinishing) {
                DialogHelper.postToastWithStyle(
                    this,
                    0,
                    getString(R.string.added_to).format(getLocalizedName(this, text))
                )
            }
        }
    }

    fun buildSharePath(context: Context?, playlistTitle: String, forApp: Boolean): String {
        // forApp picks the .atl extension, otherwise .atlt. The title fills the %s slot, so "Road
        // Trip" becomes <filesDir>/share/Road Trip.atl if sanitizing leaves it unchanged, and a
        // title that sanitizes to blank becomes playlist.atl.
        val pathFormat = "${context?.filesDir}" + (if (forApp) "/share/%s.atl" else "/share/%s.atlt")
        val sanitized = MediaTextUtils.sanitizeFileName(playlistTitle)
        return String.format(
            Locale.getDefault(),
            pathFormat,
            if (sanitized.isBlank()) "playlist" else sanitized
        )
    }

    /**
     * The code goes through LocaleUtils.decodeKey before it is appended to the country prefix.
     */
    fun getCountryCodeUrl(countryCode: String): String =
        YoutubeConfig.countryUrlPrefix.value + LocaleUtils.decodeKey(countryCode)

    fun getHomeUrl(): String {
        // A non-blank saved country option wins over the locale and is decoded before use.
        if (!Options.countryCode.isBlank()) {
            return YoutubeConfig.homeUrlPrefix.value + LocaleUtils.decodeKey(Options.countryCode)
        }
        val preferredCountry = LocaleUtils.getPreferredCountry()
        // For the preferred-country value compared here, a Spanish or Portuguese default language
        // gets the Iberian home URL and any other language gets the prefix plus pc. Any other
        // preferred country is appended to the prefix as it is, without decodeKey.
        return if (preferredCountry == "KnhFrn") {
            if (LocaleUtils.getDefaultLanguageName() == "spanish" || LocaleUtils.getDefaultLanguageName() == "portuguese") {
                YoutubeConfig.iberianHomeUrl.value
            } else {
                YoutubeConfig.homeUrlPrefix.value + "pc"
            }
        } else {
            YoutubeConfig.homeUrlPrefix.value + preferredCountry
        }
    }

    fun getChartUrl(): String {
        // This makes the same choice as getHomeUrl but has no language branch: the saved option
        // first, then pc for the compared value, else the preferred country.
        if (!Options.countryCode.isBlank()) {
            return YoutubeConfig.chartUrlPrefix.value + LocaleUtils.decodeKey(Options.countryCode)
        }
        val preferredCountry = LocaleUtils.getPreferredCountry()
        return if (preferredCountry == "KnhFrn") {
            YoutubeConfig.chartUrlPrefix.value + "pc"
        } else {
            YoutubeConfig.chartUrlPrefix.value + preferredCountry
        }
    }

    /**
     * Builds a map from each genre's localized string to its resource id on every call and looks
     * resourceValue up in it. It returns -1 when no text matches; when two genres share a text,
     * the later entry wins.
     */
    fun findResourceId(context: Context, resourceValue: String): Int =
        AppConfig.genreMap.entries.associate { context.getString(it.value) to it.value }[resourceValue] ?: -1

    fun getTrendingUrl(): String {
        val base = AppConfig.genreBaseUrl
        val countryCode = LocaleUtils.decodeKey(LocaleUtils.getCountryCode())
        // Falls back to the global country when the decoded device country is blank or not in
        // countrySet. For example, a listed code de gives <genreBaseUrl>/t/ty/de.
        val code = if (countryCode.isBlank() || countryCode !in LocaleUtils.countrySet.value) {
            LocaleUtils.getGlobalCountry()
        } else {
            countryCode
        }
        return "$base/t/ty/$code"
    }

    /**
     * Opens the URL screen under the genre display name derived from url, with name as the second
     * argument; the other arguments are fixed.
     */
    fun downloadFile(url: String, name: String) {
        SearchLauncher.openUrlScreen(
            PlaylistParsers.genreDisplayName(url),
            name,
            432000000L,
            true,
            "",
            true
        )
    }

    /**
     * Runs FetchPlaylistBlock on Dispatchers.IO and resumes the caller with its track list.
     */
    suspend fun fetchPlaylistAsync(context: Context?, url: String?): ArrayList<Track> =
        withContext(Dispatchers.IO, FetchPlaylistBlock(context, url))

    /** Searches online for [artist]'s tracks, on the IO dispatcher. */
    suspend fun loadTracks(context: Context, artist: String): ArrayList<Track> =
        withContext(Dispatchers.IO) { app.feed2.SearchResultLoader(context, artist) }

    suspend fun isCacheExpired(context: Context, playlist: Playlist): Boolean {
        // A retentionMs of -1 or an id of -1 means the playlist is never reported as expired.
        if (playlist.retentionMs == -1L || playlist.id == -1L) return false
        val createdDate = withContext(DbExecutors.executor) {
            DatabaseReadWithValue(
                context,
                0L,
                PlaylistCreatedDate(playlist.id)
            )
        }
        // Example: retentionMs 3,600,000 and a creation date two hours old give 7,200,000 >
        // 3,600,000, so the playlist is expired.
        return System.currentTimeMillis() - createdDate > playlist.retentionMs
    }

    /**
     * The trending music playlist id of each country (country code to YouTube playlist id), from
     * the remote configuration's trendingPlaylistIds, a JSON object; empty when it is missing or
     * not valid JSON.
     */
    val trendingPlaylistIds: Map<String, String>
        get() {
            // Reads and parses the remote config value on every access; nothing is cached here.
            val json = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("trendingPlaylistIds")
            if (json.isBlank()) return emptyMap()
            return try {
                val obj = org.json.JSONObject(json)
                // Each key maps to its value through optString, so values that are not strings
                // come back in their string form.
                obj.keys().asSequence().associateWith { obj.optString(it) }
            } catch (e: org.json.JSONException) {
                emptyMap()
            }
        }
}
