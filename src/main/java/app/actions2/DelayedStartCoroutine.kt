/*
 * Starts the playback service if playbackRequests is null, waits 1.5 s, then opens the schedule
 * time picker.
 */
package app.actions2

import com.at.MainActivity
import kotlinx.coroutines.delay

suspend inline fun delayedStart(mainActivity: MainActivity) {
    if (mainActivity.playbackRequests == null) {
        mainActivity.initPlaybackService()
        delay(1500L)
    }
    MainActivity.showScheduleTimePicker(mainActivity)
}
