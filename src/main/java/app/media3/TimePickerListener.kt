/*
 * Handles the time picked in a TimePickerDialog. With no Track it opens the track selector; with a
 * Track it sets an alarm.
 */
package app.media3

import android.app.Activity
import android.app.TimePickerDialog
import android.widget.TimePicker
import com.at.BaseApplication
import app.util.ResultUtils
import app.ui.tracks.TracksSelectorFragment
import app.track.Track

class TimePickerListener(private val activity: Activity, private val callback: Track?) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        if (callback == null) {
            // The picked hour and minute are stored in MediaUtils.retryCount and maxRetries before
            // the selector opens.
            MediaUtils.retryCount = hourOfDay
            MediaUtils.maxRetries = minute

            ResultUtils.showDialog(TracksSelectorFragment(), BaseApplication.mainActivity, "track_selector")
        } else {
            MediaUtils.setAlarm(activity, hourOfDay, minute, callback)
        }
    }
}
