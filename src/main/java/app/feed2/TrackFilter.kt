/*
 * Holds lowercase block lists of artist names, title words and URL fragments, plus a set of
 * urlIds, and tests titles, URLs and tracks against them. The text checks pass lowercased input to
 * MediaTextUtils.containsBlockedKeyword. isTrackAllowed checks the joined title and artist against
 * the artist list, then against word groups from ProviderLambda.commaSplitter, then checks urlId
 * membership. A track passes only when none of these checks match.
 */
package app.feed2

import app.media3.MediaTextUtils
import app.track.Track
import java.util.Locale

object TrackFilter {


    val blockedArtists = setOf(
        "danjha",
        "\u043f\u043e\u043b\u044c\u043d\u0430",
        "eva polna",
        "kevinho",
        "olha explosao",
        "olha a explos\u00e3o",
        "anitta",
        "red velvet, butterflies",
        "taylor swift",
    )

    private val blockedIds = setOf(
        "kGfNSporzBA",
        "EeEyMQxhwWc",
        "MloHVW0hGF8",
        "nKFLwDaDpsI",
        "z-7Y-UiB5Zc",
        "zFeUigPlYQc",
        "_KuKjDabFRA",
        "3yd_eoMOvqk",
        "8452ALrXo-0",
        "v70VhIeurKQ",
    )

    private val blockedTitleWords = setOf(
        "aai paapi",
        "aai pappi",
        "saregama",
        "lag ja gale",
        "vaseegara",
        "red velvet"
    )

    private val blockedUrls = setOf(
        "91c4108/podcast/play/14789359",
        "sample-radio/bts-best-songs-2021-playlistkpop",
        "41605825",
        "djsampleoficial/lola-bunny-lola-indigo-don-patricioextended-edit-dj-sample-oficial",
        "demodj/lola-indigo-ft-don-patricio-lola-bunny-remixer-one-remixer-two-2019-edit",
        "cochin-woofers-o-re-borno/enna-solla-pogirai",
        "demo-artist/vaseegara-x-zara-zara",
        "zara-zara-x-vaseegara",
        "dee-jey-example/snehithane-tranceoxide",
        "exampledj/lag-ja-gale-dj-example-bday-",
        "djtestchennai/minnale-venmathi",
        "testdj/pachchai-nirame-test-dj",
        "allkerala-djsdrive/tujhe-dekha-toh",
        "djpro.djsn/zara-sa-jhoom-loon",
        "dj-sampleuser/chinna-machan",

        )
    fun isTitleAllowed(title: String): Boolean {
        // The title check uses the title words and the artist names together, and this union set
        // is rebuilt on each call.
        val allFilters = (blockedTitleWords + blockedArtists)
        return !MediaTextUtils.containsBlockedKeyword(allFilters, title.lowercase(Locale.getDefault()))
    }

    /**
     * Lazy, so the comma entries of blockedArtists are split into word lists on the first
     * isTrackAllowed call rather than at object init.
     */
    @Suppress("UNCHECKED_CAST")
    private val lazyBlockedWords = lazy { ProviderLambda.commaSplitter() as Set<String> }

    /**
     * The URL is lowercased to match the lowercase fragments, so a URL that differs only in letter
     * case hits the same entry.
     */
    fun isUrlAllowed(url: String): Boolean {
        return !MediaTextUtils.containsBlockedKeyword(blockedUrls, url.lowercase(Locale.getDefault()))
    }

    fun isTrackAllowed(track: Track): Boolean {
        // Joining title and artist with a space lets one check cover both fields, so an artist
        // name found in either field blocks the track.
        val searchText = track.title.lowercase(Locale.getDefault()) + " " + track.artist.lowercase(Locale.getDefault())

        if (MediaTextUtils.containsBlockedKeyword(blockedArtists, searchText)) return false
        // A blocked entry matches when every one of its words occurs in the title and artist
        if (lazyBlockedWords.value.any { it.split(" ").all { word -> searchText.contains(word) } })
            { return false }
        // Unlike the text checks, the urlId test is an exact, case-sensitive set lookup, which the
        // mixed-case entries in blockedIds rely on.
        if (track.urlId in blockedIds) {
            return false
        }
        return true
    }
}
