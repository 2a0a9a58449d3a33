/*
 * Finds a track's result string through up to three fallbacks in order: a related search for "r_"
 * ids, then ExtraInfoLoader, then TrackSearchLoader.
 */
package app.feed2

import android.content.Context
import app.media3.MediaTextUtils
import app.media3.YoutubeConfig
import app.track.Track
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TrackUrlResolver(
    private val context: Context,
    private val track: Track,
) {

    suspend fun resolve(): String {
        var url = ""
        val itemId = track.providerId
        var triedRelated = false
        if (itemId.startsWith("r_", false)) {
            triedRelated = true
            // The related query comes from the first part of the description, so the id itself is
            // not used in this step.
            val searchQuery = MediaTextUtils.firstPart(track.description)
            val relatedUrl =
                YoutubeConfig.relatedSearchUrl + searchQuery
            url = TrackUrlResolver2(context, relatedUrl)
        }
        // ExtraInfoLoader runs for every id without the "r_" prefix, and also when the related
        // search gave a blank result.
        if (triedRelated.not() || url.isBlank()) {
            url = withContext(Dispatchers.IO) {
                ExtraInfoLoader(context, track).load()
            }
        }
        // This check uses isEmpty rather than isBlank, so a whitespace-only result from
        // ExtraInfoLoader is returned as it is.
        if (url.isEmpty()) {
            url = withContext(Dispatchers.IO) {
                TrackSearchLoader(context, track).load()
            }
        }
        return url
    }
}
