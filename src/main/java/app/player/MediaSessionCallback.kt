/*
 * Turns media session commands into calls on the running PlayerService, reached through
 * PlayerService.instance. When no instance exists, the service work is skipped. Play-by-ID and
 * search commands launch LoadPlaylistTask or PlayFallbackTask on the service's lifecycleScope with
 * Dispatchers.IO, so the callback returns at once. Play requests use player slot 1 and prepare
 * requests use slot 2. A search with text opens a keyword playlist and falls back to the stored
 * tracks only when no usable main activity exists; a blank search always goes to the fallback.
 */
package app.player

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import androidx.lifecycle.lifecycleScope
import app.actions2.PlaybackController
import app.actions2.Analytics.logEvent
import app.core.AppContext
import app.media3.MediaTextUtils
import app.search.SearchLauncher
import app.settings.OptionsPersister
import com.at.BaseApplication
import com.at.player.PlayerService
import com.at.player.PlayerService.Companion.instance
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

class MediaSessionCallback : MediaSessionCompat.Callback() {
    companion object {
        /**
         * Media IDs that MediaTextUtils.isNumeric rejects are ignored, so only numeric IDs reach
         * LoadPlaylistTask, with the numeric value as trackId and the raw string as mediaId.
         */
        fun playTrackById(playerSlot: Int, mediaId: String) {
            if (MediaTextUtils.isNumeric(mediaId)) {
                val trackId = mediaId.toLong()
                instance?.let { service ->
                    service.lifecycleScope.launch(Dispatchers.IO) {
                        LoadPlaylistTask(service, playerSlot, mediaId, trackId).run()
                    }
                }
            }
        }
    }

    /**
     * Also reached from ShowPopularPlaylistTask when the stored list is empty, with a
     * popular-music query and the same slot.
     */
    fun startSearchPlayback(playerSlot: Int, query: String) {
        if (query.isNotBlank()) {
            SearchLauncher.openPlaylistByKeyword(query)
            // Without a usable main activity, play the stored tracks instead
            val activity = BaseApplication.mainActivity
            // A destroyed or finishing activity counts the same as none, since the keyword
            // playlist could not be shown in it.
            if (activity == null || activity.isDestroyed || activity.isFinishing) {
                instance?.let { service ->
                    service.lifecycleScope.launch(Dispatchers.IO) {
                        PlayFallbackTask(service, playerSlot, this@MediaSessionCallback).run()
                    }
                }
            }
        } else {
            instance?.let { service ->
                service.lifecycleScope.launch(Dispatchers.IO) {
                    PlayFallbackTask(service, playerSlot, this@MediaSessionCallback).run()
                }
            }
        }
    }

    override fun onCustomAction(action: String?, extras: Bundle?) {
        super.onCustomAction(action, extras)
        // Favorite only refreshes the notification. Exit saves options first, because
        // exitProcess(0) ends the process and nothing after it runs. Any other action does nothing
        // beyond super.
        when (action) {
            "CUSTOM_ACTION_FAVORITE" -> {
                instance?.refreshNotificationState()
                instance?.updateNotification(false)
            }

            "CUSTOM_ACTION_EXIT" -> {
                OptionsPersister.saveProperties(AppContext.application)
                exitProcess(0)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pause and stop both call resumeIfStopped, and play calls togglePlayback, so what these
        // commands do depends on the service's current state.
        instance?.resumeIfStopped()
    }

    override fun onPlay() {
        super.onPlay()
        instance?.togglePlayback()
    }

    override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
        super.onPlayFromMediaId(mediaId, extras)
        playTrackById(1, mediaId ?: "")
        logEvent("car_play_from_media_id")
    }

    override fun onPlayFromSearch(query: String?, extras: Bundle?) {
        super.onPlayFromSearch(query, extras)
        startSearchPlayback(1, query ?: "")
        logEvent("car_play_from_search")
    }

    /**
     * Uri requests are only passed to the superclass; nothing is played.
     */
    override fun onPlayFromUri(uri: Uri?, extras: Bundle?) {
        super.onPlayFromUri(uri, extras)
    }

    override fun onPrepareFromMediaId(mediaId: String?, extras: Bundle?) {
        super.onPrepareFromMediaId(mediaId, extras)
        playTrackById(2, mediaId ?: "")
    }

    override fun onPrepareFromSearch(query: String?, extras: Bundle?) {
        super.onPrepareFromSearch(query, extras)
        startSearchPlayback(2, query ?: "")
    }

    override fun onSeekTo(pos: Long) {
        super.onSeekTo(pos)
        instance?.seekTo(pos)
    }

    override fun onSkipToNext() {
        super.onSkipToNext()
        instance?.let { service ->
            synchronized(service) {
                service.playNext(true)
            }
        }
    }

    override fun onSkipToPrevious() {
        super.onSkipToPrevious()
        instance?.playPrevious()
    }

    override fun onSkipToQueueItem(id: Long) {
        super.onSkipToQueueItem(id)
        // Queue IDs are matched against items rebuilt by toQueueItems from the current
        // PlaybackController playlist, so id must follow the numbering that method assigns.
        instance?.let {
            // An id that matches no queue item is ignored. A match is
            // played by its media ID, the same way as onPlayFromMediaId.
            val item = PlayerService.toQueueItems(PlaybackController.playlist.tracks).firstOrNull { queueItem -> queueItem.queueId == id } ?: return@let
            playTrackById(1, item.description?.mediaId ?: "")
        }
        logEvent("car_play_from_queue")
    }

    override fun onStop() {
        super.onStop()
        instance?.resumeIfStopped()
    }
}
