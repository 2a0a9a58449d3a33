package app.track

import app.common.AppUtils
import android.content.Context
import atradio.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.feed2.PlaylistParser2
import app.media3.AppConfig
import app.media3.YoutubeConfig
import app.media3.MediaExtensions
import app.media3.MediaTextUtils
import java.util.Date

data class Track(
    var trackId: Long = -1L,

    var urlId: String = "",

    var artist: String = "",

    var title: String = "",

    var description: String = "",

    var coverArt: String = "",

    var ytPlayListId: String = "",

    var durationText: String = "",

    var userFilter: String = "",

    var bookmarkPositionMs: Long = 0L,

    var bookmarkPlaylistId: Long = -1L,

    val createdDate: Date = Date(),

    var providerViews: Long = 0L,

    var favorite: Byte = 0,

    var license: String = "",

    var tags: String = "",

    var downloadStatus: Byte = 0,

    var providerType: Int = 0,

    var providerId: String = "",

    var durationMs: Long = 0L,

    var album: String = "",

    var genre: String = "",

    var playCount: Long = 0L,

    var published: Long = 0L,

    var modified: Long = 0L,

    var coverArtWeb: String = "",

    var artistArtWeb: String = "",

    var lyrics: String = ""
) {
    val isJamendoOrUrlMatch: Boolean
        get() = urlId.startsWith("JAR_") || urlId.startsWith("JAL_") || isJamendo

    /**
     * Absolute paths of TuneIn tracks (type 50) are not treated as local.
     */
    val isLocalPath: Boolean
        get() = urlId.startsWith("/") && providerType != 50

    val isLocalAudioFile: Boolean
        get() = !urlId.isBlank() &&
            (urlId.startsWith("/") || urlId.startsWith("content://")) &&
            MediaExtensions.videoExtensions.contains(MediaTextUtils.getFileExtension(urlId))

    val isExternalSource: Boolean
        get() = isYouTube || isTuneIn || isHearthis || isJamendo || isPodcast ||
            needsDownload || isTemporaryTrack || isPlayableStream

    fun hasUrlId() = urlId.length > 0

    /** Normalized "artist title" text. */
    val normalizedArtistTitle: String
        get() = MediaTextUtils.cleanTitle("$artist $title".trim(), true)

    fun markDownloaded() {
        downloadStatus = 2
    }

    fun setTagsToM() {
        tags = "m"
    }

    /** Cover art, or one derived from the url id when none is set. */
    val displayCoverArt: String
        get() {
            var art = coverArt
            if (art.isBlank()) {
                art = MediaTextUtils.coverArtForUrl(urlId)
            }
            return art
        }

    /**
     * Resolution runs on Dispatchers.IO whatever context the caller uses.
     */
    suspend fun loadDetails() = withContext(Dispatchers.IO) { TrackStreamUrlResolver(this@Track).resolve() }

    val isNotPlaylist: Boolean get() = !urlId.contains(".m3u")

    /**
     * A provider type with no entry in the map gives "".
     */
    val providerName: String
        get() = AppConfig.providerNames.value[providerType] ?: ""

    val isPodcast: Boolean
        get() = urlId.startsWith("POD_") || providerType == 100

    val isSpreaker: Boolean
        get() = providerType == 100

    val isAudius: Boolean
        get() = providerType == 120

    val isJamendo: Boolean
        get() = urlId.startsWith("JAT_") || providerType == 60

    val isHearthis: Boolean get() = providerType == 90

    /**
     * Status 2 is the value markDownloaded sets, so every downloaded track also counts as
     * temporary.
     */
    val isTemporaryTrack: Boolean
        get() = urlId.contains("_T:_") || downloadStatus == 2.toByte()

    /**
     * Download states 1, 2 and 3 all count, as does any provider type from 50 to 199. That range
     * includes TuneIn (50), Jamendo (60), podcasts (70), Hearthis (90), Spreaker (100) and Audius
     * (120).
     */
    val needsDownload: Boolean
        get() = downloadStatus == 1.toByte() ||
            downloadStatus == 2.toByte() ||
            downloadStatus == 3.toByte() ||
            providerType in 50..199 ||
            urlId.startsWith("POD_")

    val podcastSubtitle: String
        get() {
            if (isPodcast) {
                // This takes the second underscore-separated field, so "a_b_c" gives "b". A
                // description without an underscore gives "".
                val parts = description.split("_").toTypedArray()
                if (parts.size > 1) {
                    return parts[1]
                }
            }
            return ""
        }

    /** "Artist - Title", or just the title when the artist is blank. */
    val displayTitle: String
        get() {
            val prefix = if (!title.isBlank()) artist else ""
            return if (!artist.isBlank()) "$prefix - $title" else title
        }

    fun getSourceLabel(context: Context): String {
        val context1 = context
        // Jamendo is tested before the "JAR_" prefix, and Spreaker before podcast, so a type 100
        // track never gets the iTunes label.
        return when {
            isJamendo -> "Jamendo: $artist"
            urlId.startsWith("JAR_") -> "Jamendo: $description"
            isHearthis -> "Hearthis.at: $artist"
            isSpreaker -> "Spreaker ${context1.getString(R.string.podcast)}: $artist"
            isAudius -> "Audius: $artist"
            isPodcast -> {
                val sTrack = if (!podcastSubtitle.isBlank()) podcastSubtitle else artist
                "iTunes $sTrack"
            }
            else -> artist
        }
    }

    /**
     * A type of 0 means unset, so a type is derived instead. For example, an 11-character id with
     * type 0 resolves to 1, and getUrlForType then returns the id unchanged.
     */
    val playableUrl: String
        get() = getUrlForType(providerType.let { if (it != 0) it else computeProviderType() })

    fun getUrlForType(i1: Int): String = when (i1) {
        // A blank id is returned as it is, without stripping.
        50 -> urlId.takeIf { !it.isBlank() }?.let { MediaTextUtils.stripTypeSuffix(it) } ?: urlId
        60 -> if (!urlId.isBlank()) {
            MediaTextUtils.stripTypeSuffix(urlId.replace("JAT_", ""))
        } else urlId
        70, 90, 100 -> AppUtils.cleanUrlId(urlId)
        else -> urlId
    }

    val formattedId: String
        get() {
            var s = urlId

            if (s.contains("_T:_")) {
                s = MediaTextUtils.extractIdPrefix(s)
            }

            if (isSpreaker) {
                s = String.format(YoutubeConfig.spreakerUrlFormat, s)
            } else if (isAudius) {
                s = String.format(YoutubeConfig.audiusUrlFormat, s)
            } else if (isJamendo) {
                s = String.format(AppConfig.jamendoUrlFormat.value, s.replace("JAT_", ""))
            } else if (isPodcast) {
                s = s.replace("POD_", "")
            }
            return s
        }

    val isPlayableStream: Boolean
        get() = isLocalPath || urlId.contains("_T:_") || (providerType == 50 && downloadStatus == 2.toByte())

    /**
     * Any 11-character id counts here, whatever providerType is, unless it starts with "JAT_".
     */
    val isYouTube: Boolean
        get() = urlId.length == 11 && !urlId.startsWith("JAT_")

    val isUrlEmpty: Boolean get() = urlId.length == 0

    val hasValidUrl: Boolean
        get() = !urlId.isBlank() && !isYouTube && !PlaylistParser2.isPodcastId(urlId)

    /**
     * Checks run in order, so the first match wins. Type 100 with a "POD_" id gives 100, not 70,
     * and type 90 with an 11-character id gives 90, not 1. With type 0, only the id decides:
     * "POD_" gives 70, "JAT_" gives 60, and 11 characters give 1.
     */
    fun computeProviderType(): Int {
        return when {
            isHearthis -> 90
            isYouTube -> 1
            isSpreaker -> 100
            isAudius -> 120
            isPodcast -> 70
            isJamendo -> 60
            isTuneIn -> 50
            providerType == 207 -> 207
            isProvider216 -> 216
            isProvider217 -> 217
            isProvider218 -> 218
            providerType == 202 -> 202
            isStation -> 40
            else -> 0
        }
    }

    val isStation: Boolean get() = providerType == 30 || providerType == 40

    val isTuneIn: Boolean get() = providerType == 50

    val isFavorite: Boolean get() = favorite == 1.toByte()

    val isProvider216: Boolean get() = providerType == 216

    val isProvider217: Boolean get() = providerType == 217

    val isProvider218: Boolean get() = providerType == 218

    /** Radio stations (types 30 and 40). */
    fun isRadio() = isStation

    /** Tracks from the online music catalogues (Jamendo, Hearthis, Audius). */
    fun isMusic() = isJamendoOrUrlMatch || isHearthis || isAudius

    /** A file on the device, by absolute path or content uri. */
    fun isLocal() = isLocalPath || urlId.startsWith("content://")

    /** YouTube ids and files with a video extension. */
    fun isVideo() = isYouTube || MediaExtensions.videoExtensions.contains(MediaTextUtils.getFileExtension(urlId))

    /**
     * A file kept in the user's Dropbox; its id is the Dropbox path. Type 50 is the one the
     * Dropbox download and link resolution test ([isTuneIn]).
     */
    val isDropbox: Boolean get() = isTuneIn

    @JvmName("isTuneInFn")
    fun isTuneIn() = isTuneIn

    @JvmName("isDropboxFn")
    fun isDropbox() = isDropbox

    fun isCloud() = isDropbox

    /** ".m4b" is the audiobook container. */
    fun isAudiobook() = MediaTextUtils.getFileExtension(urlId) == ".m4b"

    /** Anything that is not on the device; an empty track is neither. */
    fun isRemote() = hasUrlId() && !isLocal()

    fun isDownloaded() = downloadStatus == 2.toByte()

    /** Radio and live streams have no file to keep. */
    fun canDownload() = isRemote() && !isRadio() && !isLive()

    fun isDownloadable() = canDownload()

    fun isOnline() = isYouTube || isJamendo || isHearthis || isAudius || isSpreaker

    fun canShowLyrics() = !isEmpty() && !isRadio()

    /** Only a local audio file can be set as ringtone. */
    fun canSetAsRingtone() = isLocal() && !isVideo()

    @JvmName("coverArtOrDerived")
    fun getCoverArt() = displayCoverArt

    /** The keyword a search for this track uses. */
    fun getSearchText() = normalizedArtistTitle

    /** The empty track stands for "nothing playing". */
    fun isEmpty() = isUrlEmpty

    fun isYoutube() = isYouTube

    @JvmName("isPodcastFn")
    fun isPodcast() = isPodcast

    @JvmName("isHearthisFn")
    fun isHearthis() = isHearthis

    @JvmName("isJamendoFn")
    fun isJamendo() = isJamendo

    /** A list header row carries a title but no url id. */
    fun isHeader() = urlId.isBlank() && title.isNotBlank()

    /** Live streams have no duration. */
    fun isLive() = isRadio() || (isYouTube && durationMs <= 0L && durationText.isBlank())

    /** YouTube shorts last a minute at most. */
    fun isShort() = isYouTube && durationMs in 1L..60_000L

    /** A chapter of a longer item starts at a bookmarked position. */
    fun isChapter() = bookmarkPositionMs > 0L && bookmarkPlaylistId == -1L

    /** A clip is a part of a bookmarked item in a playlist. */
    fun isClip() = bookmarkPositionMs > 0L && bookmarkPlaylistId != -1L

    /** A recording made by the app (tag "r"). */
    val isRecording: Boolean get() = tags == "r"

    val hasAlbumInfo: Boolean get() = album.isNotBlank()

    /** "Artist - Title" and the url, the text shared for this track. */
    fun getDetailsMetadata(): String = if (isUrlEmpty) "" else "$displayTitle\n$formattedId".trim()

    @JvmName("playableUrlFn")
    fun getPlayableUrl() = playableUrl

    @JvmName("formattedIdFn")
    fun getFormattedId() = formattedId

    /** The database row id. */
    val id: Long get() = trackId

    /** The track's address or path; the url id. */
    val url: String get() = urlId

    val imageUrl: String get() = displayCoverArt

    /** Second line of a media entry: the artist. */
    val subtitle: String get() = artist

    /** The artist whose tracks a "more from" list loads. */
    val sourceName: String get() = artist

    /** [downloadStatus] as an Int (2 = downloaded, see [markDownloaded]). */
    val downloadState: Int get() = downloadStatus.toInt()

    /** Points the track at its downloaded file (the tagged "url_T:_path" form). */
    fun updateLocalPath(path: String) {
        urlId = path
    }

    fun displayArtist() = artist

    /** Analytics category: the provider's name. */
    fun category() = providerName

    /** Analytics variant: the genre. */
    val variant: String get() = genre

    /** The YouTube "default.jpg" thumbnail, or the art derived from the url id. */
    fun thumbnailUrl() = MediaTextUtils.coverArtForUrl(urlId)

    /** Download progress in percent; a parsed podcast episode starts at 100. */
    var downloadProgress: Int = 0

    /** Id the episode's download is filed under. */
    var downloadId: String = ""

    /** The address the track is played and downloaded from ([formattedId]). */
    @JvmName("formattedIdCall")
    fun formattedId() = formattedId

    /** [isYouTube] in the call form some callers use. */
    @JvmName("isYouTubeTrack")
    fun isYouTube(): Boolean = isYouTube

    /** [isUrlEmpty] in the call form some callers use. */
    @JvmName("isUrlEmptyTrack")
    fun isUrlEmpty(): Boolean = isUrlEmpty

    /** The lyrics entry of the track menu: the track can have lyrics shown. */
    fun hasLyrics() = canShowLyrics()

    /** A track of the free-music artists' catalogues (Jamendo, Hearthis, Audius): downloadable music. */
    fun isArtistTrack() = isMusic()

    /** An episode read from a podcast feed (type 70, see PlaylistParsers). */
    fun isPodcastEpisode() = providerType == 70

    /** A podcast entry that stands for a list of episodes. */
    fun isPodcastChannel() = isPodcast && isPlaylist()

    /** A list entry of a result page (type 2, see PlaylistParser2). */
    fun isPlaylist() = providerType == 2

    /** An album: its track list (type 217) or a Jamendo album. */
    fun isAlbum() = isProvider217 || urlId.startsWith("JAL_")

    /** An artist's page: its albums (216), its singles (218) or a Jamendo artist. */
    fun isChannel() = isProvider216 || isProvider218 || urlId.startsWith("JAR_")

    /** The file a downloaded track was saved to: its id, as for every local track ([isLocalPath]). */
    var path: String
        get() = urlId
        set(value) {
            urlId = value
        }

    /** The title without the words result pages add (remix, lyric, feat...): [MediaTextUtils.cleanTitle]. */
    fun clean() {
        title = MediaTextUtils.cleanTitle(title, true)
    }

    /** A track the screen turns with (OrientationListener): a video. */
    fun isActive() = isVideo()
}
