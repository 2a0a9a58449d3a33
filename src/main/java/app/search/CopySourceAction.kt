package app.search

import app.track.Track
import com.at.BaseApplication
import kotlinx.coroutines.CoroutineScope

/**
 * Copies an external source URL to provider 216 and queues download.
 */
class CopySourceAction(private val sourceUrl: Track) : suspend (CoroutineScope) -> Unit {

    /**
     * Copies external source URL to provider 216 and queues download.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        val track = Track()
        // Every "JAR_" is stripped from the license, so "JAR_abc" gives "abc". A blank license
        // leaves urlId empty.
        track.urlId = if (sourceUrl.license.isNotBlank()) sourceUrl.license.replace(
            "JAR_", ""
        ) else ""
        track.title = sourceUrl.artist
        track.downloadStatus = 0
        track.providerType = 216
        track.providerId = sourceUrl.providerId
        track.coverArt = sourceUrl.coverArt
        // Nothing is queued when no main activity is available.
        BaseApplication.mainActivity?.downloadTrack(track)
    }
}
