/*
 * Serves three kinds of seek bar. Kind 1 sets the music volume from the equalizer screen. Kinds
 * other than 0 and 1 seek the player while the user drags. Kind 0 applies the main screen's
 * position only when the drag ends. The context must be the matching EqActivity, PlayerService or
 * MainActivity, or the cast throws.
 */
package app.actions2

import android.content.Context
import android.content.ContextWrapper
import android.media.AudioManager
import android.widget.SeekBar
import com.at.MainActivity
import com.at.components.equalizer.EqActivity
import com.at.components.options.Options
import com.at.player.PlayerService

class SeekBarListener(private val context: ContextWrapper, val kind: Int) :
    SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (kind) {
            0 -> {}
            1 -> {
                val mgr = (context as EqActivity).getSystemService(Context.AUDIO_SERVICE) as AudioManager?
                mgr?.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
            }
            else -> {
                if (fromUser) {
                    val c = context as PlayerService
                    if (c.controlsLocked) c.scheduleHideControls()
                    // Progress counts seconds, so 42 seeks to 42000 ms.
                    PlayerService.playerView?.seekTo2((progress * 1000L))
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        when (kind) {
            0 -> {
                val spb = (context as MainActivity).progressSeekBar
                // A bar with max 0 is skipped. A null bar still stores position 0.
                if (spb == null || spb.max != 0) {
                    val tmp = ((context.progressSeekBar?.progress ?: 0) * 1000).toLong()
                    synchronized(PlaybackController) {
                        Options.positionMs = tmp
                        val playerService = PlayerService.instance
                        playerService?.runOnMainThread(com.applovin.exoplayer2.b.a0_2(playerService, tmp, 3))
                    }
                }
            }

        }
    }
}
