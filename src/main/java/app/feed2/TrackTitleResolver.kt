/*
 * Resolves search results for a track through a chain of lookups, returning the first non-empty
 * answer. A null track gives "". A provider id starting with "r_" short-circuits to that id
 * without the prefix. Otherwise a key pair parsed from the provider id drives an id lookup, then a
 * search by its secondary part. Without a key pair, it searches by artist (or the description's
 * first part), then by title.
 */
package app.feed2

import android.content.Context
import app.common.AppUtils
import app.media3.MediaTextUtils
import app.media3.YoutubeConfig
import app.track.Track

suspend fun TrackTitleResolver(context: Context, track: Track?): String {
    if (track == null) {
        return ""
    }

    var searchQuery: String
    val trackTitle = track.title
    val trackTitleProviderId = track.providerId

    if (trackTitleProviderId.startsWith("r_")) {
        if (trackTitleProviderId.isEmpty()) {
            return trackTitleProviderId
        }
        // Removes every "r_" occurrence, not just the prefix: "r_ab_r_c" becomes "ab_c".
        return trackTitleProviderId.replace("r_", "")
    }

    var artistName = track.artist

    if (artistName.isBlank()) {
        artistName = MediaTextUtils.firstPart(track.description)
    }

    // Look up by the id parsed from the provider id when there is one; otherwise search by artist or title
    var youtubeTitle = UserViewHolder()

    if (!AppUtils.isExcludedTitle(trackTitleProviderId)) {
        youtubeTitle = AppUtils.parseKeyPair(trackTitleProviderId)
    }

    // A null or blank primary means no usable key pair, so a text search is used instead.
    if (youtubeTitle.primary?.isBlank() != false) {
        searchQuery = YoutubeConfig.searchUrl + if (artistName.isBlank()) {
            trackTitle
        } else {
            artistName
        }

        val searchResponse = AppUtils.getYoutubeSearchResults(context, searchQuery)

        // Retries by title only when the artist search came back empty and both artist and title
        // are non-blank.
        if (!searchResponse.isEmpty() || artistName.isBlank() || trackTitle.isBlank()) {
            return searchResponse
        }

        searchQuery = YoutubeConfig.searchUrl + trackTitle

        return AppUtils.getYoutubeSearchResults(context, searchQuery)
    }

    searchQuery = YoutubeConfig.idLookupUrl + youtubeTitle.primary

    val response = AppUtils.getYoutubeSearchResults(context, searchQuery)

    if (!response.isEmpty()) {
        return response
    }

    searchQuery = YoutubeConfig.searchUrl + youtubeTitle.secondary

    return AppUtils.getYoutubeSearchResults(context, searchQuery)
}
