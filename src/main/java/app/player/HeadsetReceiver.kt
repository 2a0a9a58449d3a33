/*
 * Reacts to headset plug and audio-becoming-noisy broadcasts by calling
 * PlayerService.handlePlayPause(false) and showing a toast. A plug with state 1 or more acts only
 * when Options.headsetPlugProcess is on and the service's stopped flag is false. It also needs a
 * non-empty playlist and a current track whose URL is not empty; otherwise it asks the user to
 * pick playlists. A noisy broadcast acts only when the stopped flag is true.
 */
package app.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import atradio.app.R
import app.actions2.PlaybackController
import app.alerts.DialogHelper
import com.at.components.options.Options
import com.at.player.PlayerService

class HeadsetReceiver : BroadcastReceiver() {

    private var headsetState = 0

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // Missing state reads as -1, so noisy broadcasts and unplugs (state 0) fall to the else
        // branch, which acts only on the noisy action.
        headsetState = intent.getIntExtra("state", -1)
        if (action == Intent.ACTION_HEADSET_PLUG && headsetState >= 1) {
            if (!Options.headsetPlugProcess)
                return
            PlayerService.instance?.let {
                if (!it.stopped) {
                    if (PlaybackController.playlist.tracks.isNotEmpty()
                        && PlayerService.getCurrentTrack()?.isUrlEmpty != true) {
                        DialogHelper.postToastRes(context, R.string.headset_plugged_resuming, 1)

                        // The floating window is resized and shown again before playback is
                        // toggled.
                        PlayerService.instance?.refreshFloatingSize()
                        PlayerService.instance?.restoreOverlay()
                        PlayerService.instance?.handlePlayPause(false)
                    } else {
                        DialogHelper.postToastRes(context, R.string.select_playlists_first, 1)
                    }
                }
            }
        } else {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == action) {
                PlayerService.instance?.let { svc ->
                    if (svc.stopped) {
                        DialogHelper.postToastRes(context, R.string.headset_unplugged_pausing, 1)
                        PlayerService.instance?.handlePlayPause(false)

                    }
                }
            }
        }
    }
}
