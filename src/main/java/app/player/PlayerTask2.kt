/*
 * Runnable that runs one of many small player-service actions, chosen by a numeric task type.
 * These include toasts, play/pause icon and notification updates, showing and hiding the floating
 * window, expand and collapse, artwork loading, and a reset of pending seeks. Each branch runs
 * inside with(service), so bare names are the service's members and PlayerService.* names are its
 * companion statics. Types 1 and 12, types 2 and 3, and types 15, 21 and 23 each do the same work.
 * Type 6 chains into type 10 by posting a new task to the main handler.
 */
package app.player

import android.view.View
import android.widget.Toast
import app.actions2.PlaybackController
import app.alerts.DialogHelper
import atradio.app.R
import com.at.player.PlayerService
import com.bumptech.glide.Glide
import app.core.AppContext

/** Runs one of the PlayerService tasks, selected by [taskType]. */
class PlayerTask2(private val service: PlayerService, private val taskType: Int) : Runnable {
    override fun run() {
        when (taskType) {
            0 -> { with(service) {
                // Type 0 clears the fullscreen request and hides the close control.
                fullscreenRequested = false
                setCloseVisibility(View.GONE)
            } }
            1 -> { with(service) {
                // Types 1 and 12 show this message as a long toast, while type 4 shows the same
                // text centred.
                DialogHelper.postToastRes(service, R.string.unavailable_track, Toast.LENGTH_LONG)
            } }
            2 -> { with(service) {
                DialogHelper.postCenteredToast(service, R.string.msg_no_connection_required)
            } }
            3 -> { with(service) {
                DialogHelper.postCenteredToast(service, R.string.msg_no_connection_required)
            } }
            4 -> { with(service) {
                DialogHelper.postCenteredToast(service, R.string.unavailable_track)
            } }
            5 -> { with(service) {
                // Type 5 is a no-op when no web player view exists.
                if (PlayerService.playerView != null) togglePlayback()
            } }
            6 -> { with(service) {
                // Type 6 posts type 10 to run later on the main handler rather than collapsing
                // immediately, and only while controls are locked.
                if (controlsLocked) PlayerService.mainHandler.post(PlayerTask2(service, 10))
            } }
            7 -> { with(service) {
                // Type 7 shows the pause icon, which marks playback as running, then refreshes the
                // notification.
                playPauseButton?.setImageResource(R.drawable.ic_pause_36)
                updateNotification(true)
            } }
            8 -> { with(service) {
                // return@with leaves only this branch's block; nothing follows the when, so
                // dragging skips the whole task.
                if (dragging) return@with
                resetPlaybackState()
                // After the reset, a stopped service shows the floating window; otherwise it shows
                // the artwork.
                if (stopped) {
                    showFloatingIfHidden()
                } else {
                    showArtwork(false, false)
                }
            } }
            9 -> { with(service) {
                // A null instance fails both the == true and == false checks, so nothing happens.
                // When stopped, the controls are toggled at once; when playing, the hide is
                // deferred through pendingHide.
                if (PlayerService.controlsVisible && PlayerService.instance?.stopped == true) toggleControlsVisibility()
                if (PlayerService.controlsVisible && PlayerService.instance?.stopped == false) PlayerService.pendingHide = true
            } }
            10 -> { with(service) {
                // Type 10 collapses the player and re-lays it out only when stopped.
                setExpanded(false)
                if (stopped) updateLayout(true)
            } }
            11 -> { with(service) {
                showFloatingIfHidden()
            } }
            12 -> { with(service) {
                DialogHelper.postToastRes(service, R.string.unavailable_track, Toast.LENGTH_LONG)
            } }
            13 -> { with(service) {
                // The view is re-added only when the current item is not a video and the view
                // exists but is detached. A null floatingView makes the let return null, so the
                // add is skipped.
                if (!PlayerService.isCurrentVideo() && PlayerService.floatingView?.let { it.parent == null } == true) addFloatingView()
                showFloatingIfHidden()
            } }
            14 -> { with(service) {
                refreshWindowType()
            } }
            15 -> { with(service) {
                hideOverlay()
            } }
            16 -> { with(service) {
                playPauseButton?.setImageResource(R.drawable.ic_play_36)
            } }
            17 -> { with(service) {
                updateNotification(true)
            } }
            18 -> { with(service) {
                showArtwork(false, false)
            } }
            19 -> { with(service) {
                showPocketScreen()
            } }
            20 -> { with(service) {
                floatingContainerHidden = false
                // The safe call silently skips the change when the container id is not in the
                // view.
                PlayerService.floatingView?.findViewById<View>(R.id.floating_player_view_container)?.visibility = View.VISIBLE
            } }
            21 -> { with(service) {
                hideOverlay()
            } }
            22 -> { with(service) {
                // Without a service instance the track is null. Glide then gets a null model and
                // shows the art1 placeholder.
                val track = if (PlayerService.instance != null) PlayerService.getCurrentTrack() else null
                // dontAnimate drops the crossfade so the placeholder and cover swap instantly.
                artworkView?.let { view -> Glide.with(service).load(track?.coverArt).dontAnimate().placeholder(R.drawable.art1).fitCenter().into(view) }
            } }
            23 -> { with(service) {
                hideOverlay()
            } }
            24 -> { with(service) {
                setExpanded(true)
            } }
            25 -> { with(service) {
                resetPlaybackState()
            } }
            else -> { with(service) {
                // The else branch covers every type outside 0 to 25. A null token removes every
                // pending callback and message from the secondary handler.
                secondaryHandler?.removeCallbacksAndMessages(null)
                // -1 marks "no pending seek" here and in PlaybackController below.
                pendingSeekMs = -1L
                if (AppContext.instance != null) {
                    // The controller's statics are reset only while the app context instance
                    // exists.
                    PlaybackController.startPositionMs = 0L
                    PlaybackController.pendingSeekMs = -1L
                }
                // The toast is shown only when the service is stopped, and before resumeIfStopped
                // runs.
                if (stopped) DialogHelper.postToastRes(service, R.string.paused_by_sleep_time, Toast.LENGTH_LONG)
                resumeIfStopped()
            } }
        }
    }
}
