/*
 * Loads a track in one of three ways, depending on whether it reports isTuneIn, isJamendo or
 * neither. Then it logs an analytics event and adds the track to the media store. Each path treats
 * an empty result from networkHelper().loadTrack as failure. On failure it passes onComplete to
 * MediaUtils.finishTrack and returns without invoking the callback directly. On success the order
 * is load, log the event, register with MediaStoreHelper (only when context is non-null), and
 * finally invoke onComplete.
 */
package app.media3

import android.content.Context
import app.actions2.Analytics
import app.actions2.TrackingHelper
import app.themes.ServiceLocator
import app.track.Track

class TrackDownloadAction(
    private val track: Track,
    private val context: Context?,
    private val onComplete: (() -> Unit)?
) {
    suspend fun run() {
        if (track.isTuneIn()) {
            // The track's urlId is first turned into a path by the Dropbox helper, and that
            // resolved path is what gets loaded.
            val cloudPath = ServiceLocator.dropboxHelper().resolveLink(track.urlId)
            val path = ServiceLocator.networkHelper().loadTrack(context, cloudPath, track, false)
            if (path.isEmpty()) {
                MediaUtils.finishTrack(track, onComplete)
                return
            }
            Analytics.logEvent("downloaded_dropbox", emptyArray<Array<String>>())
            // Unlike the other branches, this one passes podcastSubtitle as the last argument. It
            // invokes onComplete itself and returns, so it never reaches the shared call at the
            // end.
            context?.let { ctx -> MediaStoreHelper.addToContentProvider(ctx, track, track.artist, track.podcastSubtitle) }
            onComplete?.invoke()
            return
        } else if (track.isJamendo()) {
            var path = ServiceLocator.networkHelper().loadTrack(context, track.getFormattedId(), track, false)
            if (path.isEmpty()) {
                // A failed first load is retried once with the same arguments; only a second empty
                // result counts as failure.
                path = ServiceLocator.networkHelper().loadTrack(context, track.getFormattedId(), track, false)
                if (path.isEmpty()) {
                    MediaUtils.finishTrack(track, onComplete)
                    return
                }
            }
            TrackingHelper.sendProductClick(track, "downloads_")
            val url = track.getFormattedId()
            // Null artist or title values are logged as empty strings, so the event parameters
            // never contain null.
            val params = arrayOf(
                arrayOf("artist", track.artist ?: ""),
                arrayOf("title", track.title ?: ""),
                arrayOf("url", url)
            )
            Analytics.logEvent("downloaded_jamendo", params)
            context?.let { ctx -> MediaStoreHelper.addToContentProvider(ctx, track, track.artist, track.description) }
        } else {
            val path = ServiceLocator.networkHelper().loadTrack(context, track.getFormattedId(), track, true)
            if (path.isEmpty()) {
                MediaUtils.finishTrack(track, onComplete)
                // The error event is recorded after finishTrack has already been given the
                // callback.
                Analytics.logEvent("download_error", arrayOf(arrayOf("download_error_url", track.getFormattedId())))
                return
            }
            TrackingHelper.sendProductClick(track, "downloads_")
            // The flags are checked in order and the first true one wins, so a track that is both
            // a podcast and on Spreaker logs "downloaded_podcast". If none match, providerType 7
            // gives "downloaded_provider_type_7".
            val eventName = if (track.isPodcast) {
                "downloaded_podcast"
            } else if (track.isHearthis) {
                "downloaded_hearthis"
            } else if (track.isSpreaker) {
                "downloaded_spreaker"
            } else if (track.isAudius) {
                "downloaded_audius"
            } else "downloaded_provider_type_" + track.providerType
            Analytics.logEvent(eventName)
            var artist = track.artist
            if (artist.startsWith("Podcast: ", false)) {
                // replace removes every occurrence, not just the leading one; for example
                // "Podcast: Talk" becomes "Talk".
                artist = artist.replace("Podcast: ", "", false)
            }
            context?.let { ctx -> MediaStoreHelper.addToContentProvider(ctx, track, artist, artist) }
        }
        // Reached only by the Jamendo and default branches after their media store step.
        onComplete?.invoke()
    }
}
