package app.alerts

import android.os.Handler
import android.os.Looper
import android.view.View

import app.actions2.PlaybackController
import atradio.app.R
import com.at.components.CircularTimePicker
import com.at.components.options.Options
import com.at.player.PlayerService

/**
 * Buttons of the sleep-timer picker: [action] 0 starts the timer with the arc's minutes, 1 stops a
 * running timer, anything else closes the picker unchanged.
 */
class ButtonClickListener(val picker: CircularTimePicker, val action: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                val minutes = picker.seekArc?.progress ?: 0
                Options.sleepTime = minutes
                PlayerService.instance?.let { service ->
                    service.secondaryHandler?.removeCallbacksAndMessages(null)
                    if (minutes > 0) {
                        // The service's sleep task (PlayerTask2 26) pauses playback when the time
                        // is up; the controller keeps the start and length for the picker.
                        val delayMs = minutes * 60000L
                        val handler = Handler(Looper.getMainLooper())
                        service.secondaryHandler = handler
                        service.pendingSeekMs = delayMs
                        PlaybackController.startPositionMs = System.currentTimeMillis()
                        PlaybackController.pendingSeekMs = delayMs
                        handler.postDelayed(service.playbackLazy.value as Runnable, delayMs)
                        DialogHelper.postToastMessage(picker, picker.getString(R.string.sleep_timer) + ": " + minutes)
                    }
                }
                picker.finish()
            }
            1 -> {
                PlayerService.instance?.let { service ->
                    service.secondaryHandler?.removeCallbacksAndMessages(null)
                    service.pendingSeekMs = -1L
                }
                PlaybackController.startPositionMs = 0L
                PlaybackController.pendingSeekMs = -1L
                picker.finish()
            }
            else -> picker.finish()
        }
    }
}
