/*
 * Plays the tapped home track when a row click starts this coroutine. It needs a non-empty adapter
 * list and a main activity that is neither destroyed nor finishing. If the player service has not
 * started yet, it binds it first. It then loads the whole adapter list as a new playlist at the
 * tapped index, refreshes the notification, logs the playback and posts a player UI action.
 */
package app.home.tracks

import app.actions2.PlaybackController
import app.util.AppHelpers
import app.player.PlayerControls
import app.playlist.Playlist
import app.track.Track
import atradio.app.R
import com.at.BaseApplication
import com.at.components.options.Options
import kotlinx.coroutines.CoroutineScope
import player.ui.PlayerUiAction
import app.core.AppContext

class PlayTrackLambda(private val adapter: TrackListAdapter, private val holder: TrackViewHolder) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (adapter.items.isNotEmpty() && BaseApplication.mainActivity.let { it != null && !it.isDestroyed && !it.isFinishing }) {
            // When serviceStartTime is -1, the player service is bound before the playlist is loaded.
            if (AppContext.serviceStartTime == -1L) {
                adapter.fragment.context?.applicationContext?.let { PlayerControls.bindPlayerService(it) }
            }
            // The position is read when the coroutine runs, not when the row was bound.
            // NO_POSITION (-1) and stale indices then fail the range check, and nothing plays.
            val position = holder.adapterPosition
            if (position in adapter.items.indices) {
                val item = adapter.items[position] as Track
                // With shuffle on, PlayerUiAction(2) is posted to the main handler before the
                // playlist loads.
                if (Options.shuffle) {
                    BaseApplication.mainHandler.post(PlayerUiAction(2))
                }
                // Every item is cast to Track and copied into a new list, so later changes to the
                // adapter list do not change the loaded playlist.
                PlaybackController.loadPlaylist(Playlist(tracks = ArrayList(adapter.items.map { it as Track })), 1, position, 0L)
                PlaybackController.refreshNotification()
                BaseApplication.mainActivity?.getString(R.string.best_c_music_hits)
                AppHelpers.logTrackPlayback(item, "Main playlist")
                BaseApplication.mainHandler.post(PlayerUiAction(3))
            }
        }
    }

    /** The form ClickHandler builds; the third argument is unused. */
    constructor(adapter: TrackListAdapter, holder: TrackViewHolder, @Suppress("UNUSED_PARAMETER") unused: Any?) : this(adapter, holder)
}
