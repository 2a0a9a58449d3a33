/*
 * Handles the previous, play/pause and next broadcasts sent by the picture-in-picture controls.
 * Each one is forwarded to the player service, and then the same three controls are rebuilt so the
 * play/pause button shows the new state. It reads shared state from the application, the main
 * activity and the playback controller, and does nothing when no main activity is registered. The
 * receiver builds its own PendingIntents, so the action strings it matches must stay the same as
 * the ones it sends.
 */
package receivers

import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.graphics.drawable.Icon
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import app.actions2.Analytics
import app.actions2.MainNotificationIcons
import app.actions2.PlaybackController
import app.core.AppContext
import app.media3.SecureUtils
import app.player.PlayerTask2
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.at.player.PlayerService

class MediaActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Return early when no activity exists, because every later step touches its views or its
        // picture-in-picture params.
        val mainActivity = BaseApplication.mainActivity ?: return
        val action = intent.action
        val isActivityCreated = MainActivity.isCreated

        // Handle any loading state based on pip mode
        if (mainActivity.isLoading) {
            // While the activity is still loading, picture-in-picture mode hides the card and
            // leaves playback running; outside it, playback is stopped.
            if (Options.pip) {
                mainActivity.cardContainer?.visibility = View.INVISIBLE
            } else {
                PlaybackController.stopPlayback(true)
            }
        }

        // Check if the player is currently playing or can play
        val isCurrentlyPlaying =
            PlaybackController.isStopRequested || PlayerService.playerManager?.isPlaying() == true
        // A pending stop request counts as playing here, as does a player that reports isPlaying;
        // the value only chooses which play/pause icon and label are shown.
        var isPlaying = isCurrentlyPlaying

        // Playback actions based on the intent action received
        when (action) {
            "next" -> PlayerService.instance?.playNext(true)  // Play the next track
            "play_pause" -> {
                // play_pause flips the local flag instead of asking the player again, so the
                // rebuilt button shows the state the toggle should reach; for example, true
                // becomes false, which selects the play icon and label.
                AppContext.preparePlayback()
                // Toggle play/pause based on current playback state
                isPlaying = !isPlaying
                // The task runs through the service's runOnMainThread; when no service instance
                // exists, nothing is run.
                PlayerService.instance?.run { runOnMainThread(PlayerTask2(this, 5)) }
            }

            "prev" -> PlayerService.instance?.playPrevious()  // Play the previous track
        }

        // If in picture-in-picture mode, update the UI with current playback info
        if (Analytics.supportsPictureInPictureParams() && mainActivity.isInPictureInPictureMode && Options.pip && mainActivity.cardContainer != null) {
            // Rebuild the picture-in-picture actions: previous, play/pause and next
            if (Analytics.supportsPictureInPictureParams()) {
                val builder = PictureInPictureParams.Builder()
                val pendingFlags = SecureUtils.flagsModern
                val optimalBreakpoints = ArrayList<RemoteAction>()
                // All three PendingIntents share request code 100; they stay distinct because
                // PendingIntent matching compares the intent action, which differs for each
                // button.
                val prevIntent = PendingIntent.getBroadcast(
                    mainActivity, 100, Intent("prev"), pendingFlags
                )
                val previous = mainActivity.getString(R.string.previous)
                optimalBreakpoints.add(RemoteAction(Icon.createWithResource(mainActivity, R.drawable.ic_previous_24), previous, previous, prevIntent))
                // This uses the possibly toggled flag, so after play_pause the icon shows the
                // opposite of the state read above.
                val playPauseIcon = if (isPlaying) {
                    MainNotificationIcons.createPauseIconForActivity(mainActivity)
                } else {
                    MainNotificationIcons.createPlayIconForActivity(mainActivity)
                }
                val playPauseIntent = PendingIntent.getBroadcast(
                    mainActivity, 100, Intent("play_pause"), pendingFlags
                )
                val playPause = mainActivity.getString(if (isPlaying) R.string.pause else R.string.play)
                optimalBreakpoints.add(RemoteAction(playPauseIcon, playPause, playPause, playPauseIntent))
                val nextIntent = PendingIntent.getBroadcast(
                    mainActivity, 100, Intent("next"), pendingFlags
                )
                val next = mainActivity.getString(R.string.next)
                optimalBreakpoints.add(RemoteAction(MainNotificationIcons.createNextIconForActivity(mainActivity), next, next, nextIntent))
                // setActions replaces the whole list, so all three actions are rebuilt on each
                // broadcast, in the order previous, play/pause, next.
                builder.setActions(optimalBreakpoints)
                mainActivity.setPictureInPictureParams(builder.build())
            }

            // For a streaming track, the card hidden during loading is shown again; the check
            // skips setting visibility when the card is already visible.
            if (PlaybackController.isCurrentTrackStreaming()) {
                mainActivity.cardContainer?.run {
                    if (visibility != View.VISIBLE) {
                        visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
