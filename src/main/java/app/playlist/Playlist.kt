package app.playlist

import app.media3.LocaleUtils
import app.track.Track
import app.common.AppUtils

/**
 * All fields are mutable: the jobs fill tracks, id and type in place on the instance they were
 * given.
 */
data class Playlist(
    var id: Long = -1L,
    var providerId: String = "",
    var title: String = "",
    var coverArt: String = "",
    var position: Int = 0,
    var continuation: String = "",
    var page: Int = 0,
    var type: Int = -1,
    var channelId: String = "",
    var description: String = "",
    var sortOrder: Int = 0,
    var keyword: String = "",
    var trackCount: Int = 0,
    var typeFilter: String = "",
    var retentionMs: Long = -1L,
    var tracks: ArrayList<Track> = ArrayList(),
) {

    /** Most tracks a loaded page keeps; 0 keeps them all. */
    var limit: Int = 0

    /** The sort mode a track list loads with; stored as [sortOrder]. */
    var sortMode: Int
        get() = sortOrder
        set(value) { sortOrder = value }

    /** File path of a playlist made from a local item. */
    var path: String = ""

    /** Artwork of a local item; stored as [coverArt]. */
    var artworkUri: String?
        get() = coverArt
        set(value) { coverArt = value ?: "" }

    //region HELPERS
    fun markEnd() {
        // Any non-empty value makes hasNoContinuation() false, so a marked playlist no longer
        // reads as having no continuation.
        continuation = "end"
    }

    fun hasNoContinuation() = continuation.isEmpty()

    fun hasNoTracks() = tracks.isEmpty()

    fun hasTracks() = tracks.isNotEmpty()

    val displayTitle: String get() {
        val x = this
        // A two-character title is looked up as a country code; a blank lookup result falls back
        // to the raw title.
        return if (x.title.length == 2) {
            val country = LocaleUtils.getCountryName(x.title)
            if (country.isBlank()) x.title else country
        } else x.title
    }

    fun getSearchTitle(): String {
        val x = this
        return if (x.title.length == 2) {
            val countryTitle = LocaleUtils.getCountryName(x.title)
            if (countryTitle.isBlank()) x.title else countryTitle
        } else {
            // Other titles go through translation, again keeping the raw title when the result is
            // blank.
            val translatedTitle = AppUtils.translateTitle(x.title)
            if (translatedTitle.isBlank()) x.title else translatedTitle
        }
    }
    //endregion

    /** Replaces the tracks with [items]. */
    fun setItems(items: ArrayList<Track>) {
        tracks = items
    }
}
