package app.search

import app.feed2.EpisodeInfoLoader
import app.track.StreamUrlResolver
import app.alerts.DialogHelper
import app.track.Track
import com.at.BaseApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves the source URL of a track and opens the result as a new track.
 */
class SourceResolver(private val sourceUrl: Track) : suspend (CoroutineScope) -> Unit {

    /**
     * Resolves the source URL; shows an error if it could not be
     * resolved.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        val activity = BaseApplication.mainActivity
        val newUrl = if (sourceUrl.isHearthis) {
            // A hearthis track must have a non-null urlId, or this throws.
            val id = sourceUrl.urlId!!
            var stationId = Regex("https://.*?/(.*?)/").find(id)
                ?.groupValues?.get(1) ?: ""
            if (stationId.isNotBlank()) {
                stationId = "https://hearthis.at/$stationId/podcast"
            }
            stationId
        } else if (!sourceUrl.isSpreaker) {
            withContext(Dispatchers.IO, StreamUrlResolver(activity!!, sourceUrl))
        } else {
            withContext(Dispatchers.IO) { EpisodeInfoLoader.load(activity!!, sourceUrl) }
        }
        // A blank result from any branch shows an error instead of downloading.
        if (newUrl.isBlank()) {
            DialogHelper.showError()
        } else {
            // Download the track
            val track = Track()
            // The new track copies the provider id, the cover art and the artist as its title.
            track.providerType = 207
            track.urlId = newUrl
            track.providerId = sourceUrl.providerId
            track.title = sourceUrl.artist
            track.coverArt = sourceUrl.coverArt
            BaseApplication.mainActivity?.downloadTrack(track)
        }
    }
}
