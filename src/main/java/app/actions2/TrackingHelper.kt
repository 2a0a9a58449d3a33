/*
 * Wraps shared BaseApplication state and player and playlist screens in small static helpers. The
 * companion reads and clears fields held in BaseApplication and opens the current
 * PlaybackController playlist when the main activity is alive. It also decides which tracks
 * qualify for tracking. sendProductClick builds an ecommerce product click from a track's fields.
 * The instance methods post web player setup to the main handler.
 */
package app.actions2

import app.feed2.PlaylistParser2
import app.media3.MediaTextUtils
import app.track.Track
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.at.player.PlayerService
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.ecommerce.Product
import com.google.android.gms.analytics.ecommerce.ProductAction

class TrackingHelper {
    @Synchronized
    fun runOnMainHandler() {
        // PlayerService.instance is read when the Runnable runs on the main thread, so nothing
        // happens if no instance exists by then.
        BaseApplication.mainHandler.post { PlayerService.instance?.initWebPlayer() }
    }

    companion object {

        fun showMainMessage() {
            val mainActivity = BaseApplication.mainActivity
            // Skips opening the playlist when the activity is destroyed or finishing.
            if (mainActivity != null && !mainActivity.isDestroyed && !mainActivity.isFinishing) {
                mainActivity.openPlaylist(PlaybackController.playlist)
            }
        }

        fun clearPendingUrl() {
            BaseApplication.lastTitle = ""
        }

        fun getPendingUrl(): String? {
            return BaseApplication.lastTitle
        }

        fun shouldTrackTrack(track: Track): Boolean {
            // A track qualifies only when none of isYouTube, a podcast id, isLocalPath or isTuneIn
            // applies, so a local file returns false.
            return !track.isYouTube && !PlaylistParser2.isPodcastId(track.urlId) && !track.isLocalPath && !track.isTuneIn
        }

        fun getSessionId(): String? {
            return BaseApplication.lastQuery
        }

        fun getVersionName(): String? {
            return BaseApplication.lastPath
        }

        fun getActivity(): MainActivity? {
            return BaseApplication.mainActivity
        }

        fun sendProductClick(track: Track, entity: String) {
            // Tracks tagged "m" continue even when shouldTrackTrack is false; all other tracks
            // must pass that check.
            if (track.tags != "m" && !shouldTrackTrack(track)) return
            val activity = getActivity()
            if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                val activity2 = getActivity()
                if (activity2 != null) {
                    activity2.getSearchHint()
                }
            }
            val trackId = track.urlId
            val trackTitle = track.title
            val trackTag = track.artist
            val source = track.providerName
            val action = track.providerId
            // The built hit is not sent anywhere
            val meteo = Product()
            meteo.setId(MediaTextUtils.cleanVideoId(trackId))
            meteo.setName(trackTitle)
            meteo.setCategory(source)
            meteo.setBrand(trackTag)
            meteo.setVariant(action)
            // Position comes from the shared Options.playlistPosition, not from the track.
            meteo.setPosition(Options.playlistPosition)
            meteo.setQuantity(1)
            val productAction = ProductAction("click")
            productAction.setProductActionList(entity)
            val builder = HitBuilders.ScreenViewBuilder()
            builder.addProduct(meteo)
            builder.setProductAction(productAction)
        }
    }

    /** Starts the player screen for the playlist just adopted, as [runOnMainHandler] does. */
    fun start() {
        runOnMainHandler()
    }
}
