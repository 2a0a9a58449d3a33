/*
 * Resolves a track's provider key to a result string by trying an id-lookup URL first and a search
 * URL second, passing each to TrackUrlResolver2.
 */
package app.feed2

import android.content.Context
import app.media3.YoutubeConfig
import app.track.Track
import app.common.AppUtils

class ExtraInfoLoader(
    private val context: Context,
    private val track: Track,
) {

    suspend fun load(): String {
        val trackIdPair = AppUtils.parseKeyPair(track.providerId)
        var url = ""

        if (!trackIdPair.id.isNullOrBlank()) {
            val idUrl = YoutubeConfig.idLookupUrl + trackIdPair.id
            url = TrackUrlResolver2(context, idUrl)
        }

        // The search fallback runs only when the id step was skipped or returned an empty string,
        // so a key with a blank id and a blank query yields an empty result.
        if (url.isEmpty() && !trackIdPair.query.isNullOrBlank()) {
            val searchUrl = YoutubeConfig.searchUrl + trackIdPair.query
            url = TrackUrlResolver2(context, searchUrl)
        }

        return url
    }
}
