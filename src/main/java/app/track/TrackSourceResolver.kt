/*
 * Picks a playable address for a track by testing its source flags in a fixed order and returning
 * at the first match. Stations whose isNotPlaylist flag is false are looked up through
 * StreamUrlFinder. Several catalogue kinds prefer the suffix that MediaTextUtils extracts from the
 * id, and otherwise fall back to a prefix, a format string or the id with its tag removed. TuneIn
 * tracks map to a local Dropbox folder path or a resolved link, and any other track returns its id
 * unchanged.
 */
package app.track

import android.os.Environment
import app.feed2.StreamUrlFinder
import app.media3.DropboxHelper
import app.media3.MediaTextUtils
import app.media3.YoutubeConfig
import app.themes.ServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Resolves the playable source of a track from its id. */
class TrackSourceResolver(private val track: Track) {
    suspend fun resolve(): String {
        // A track with several flags set takes the first branch here that matches.
        if (track.isStation && !track.isNotPlaylist) {
            val url = track.urlId
            // The lookup runs on Dispatchers.IO, so the calling thread is not blocked while it
            // runs.
            return withContext(Dispatchers.IO) {
                StreamUrlFinder.find(url)
            }
        }
        if (track.isJamendo) {
            val urlId = track.urlId
            val url = MediaTextUtils.extractIdSuffix(urlId)
            if (url.isEmpty()) {
                // With no suffix, the JAT_ tag is stripped and the rest is appended to the prefix,
                // e.g. JAT_123 gives the prefix followed by 123.
                return YoutubeConfig.jamendoUrlPrefix + urlId.replace("JAT_", "")
            }
            return url
        }
        if (track.isSpreaker) {
            val urlId = track.urlId
            val url = MediaTextUtils.extractIdSuffix(urlId)
            if (url.isBlank()) {
                // The whole id, tag included, fills the format string.
                return java.lang.String.format(YoutubeConfig.spreakerUrlFormat, urlId)
            }
            return url
        }
        if (track.isPodcast) {
            val urlId = track.urlId
            val url = MediaTextUtils.extractIdSuffix(urlId)
            if (url.isBlank()) {
                return urlId.replace("POD_", "")
            }
            return url
        }
        if (track.isHearthis) {
            val urlId = track.urlId
            val url = MediaTextUtils.extractIdSuffix(urlId)
            if (url.isBlank()) {
                return urlId
            }
            return url
        }
        if (track.isAudius) {
            val urlId = track.urlId
            val url = MediaTextUtils.extractIdSuffix(urlId)
            if (url.isBlank()) {
                return java.lang.String.format(YoutubeConfig.audiusUrlFormat, urlId)
            }
            return url
        }
        if (track.isTuneIn) {
            val urlId = track.urlId
            ServiceLocator.networkHelper()
            if (track.isTemporaryTrack) {
                // A leading slash is dropped so the joined path has no doubled separator, e.g.
                // /a.mp3 gives the Dropbox folder followed by a.mp3.
                val url = if (urlId.startsWith("/")) urlId.substring(1) else urlId
                return Environment.getExternalStorageDirectory().toString() +
                        "/Music/atplayer/Dropbox/" +
                        url
            }
            return DropboxHelper.resolveLink(urlId)
        }
        return track.urlId
    }
}
