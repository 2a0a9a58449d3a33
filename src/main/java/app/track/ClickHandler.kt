/*
 * Routes a dialog click to one of three actions chosen by the action code, casting three untyped
 * slots to the types that action expects. Code 0 looks up a podcast track's link. Code 1 checks a
 * playlist name typed into an EditText and passes it on. Code 2 treats the tapped item index as a
 * choice between setting a ringtone and opening a time picker. Any other code ignores the click.
 */
package app.track

import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.net.Uri
import android.text.format.DateFormat
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import app.alerts.DialogHelper
import app.dialogs.AddToPlaylistCoroutine
import app.dialogs.PlaylistAddRequest
import app.media3.ButtonColorListener
import app.media3.MediaUtils
import app.media3.RingtoneSetter
import app.media3.TimePickerListener
import app.util.AppHelpers
// The podcast's "more info" answer (kind 0) opens its episodes.
import app.track.PodcastArtistOpener as ChatRepository
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The slots are cast in onClick without checks, so the constructor arguments must match the types
 * the chosen action casts them to, or the click throws ClassCastException.
 */
class ClickHandler : DialogInterface.OnClickListener {

    val action: Int

    val primary: Any

    val secondary: Any

    val tertiary: Any

    constructor(action: Int, primary: Any, secondary: Any, tertiary: Any) {
        this.action = action
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
    }

    /**
     * Always yields action 2, with actionTrack in secondary and track in tertiary, so the ringtone
     * uses track and the time picker uses actionTrack.
     */
    constructor(activity: Activity, track: Track, actionTrack: Track) {
        action = 2
        primary = activity
        secondary = actionTrack
        tertiary = track
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (action) {
            0 -> {
                val fragment = primary as Fragment
                val mainActivity = secondary as MainActivity
                val track = tertiary as Track
                // requireActivity throws IllegalStateException if the fragment is no longer
                // attached when the click arrives.
                val scope = AppHelpers.getLifecycleScope(fragment.requireActivity())
                scope.launch(Dispatchers.IO, block = ChatRepository(mainActivity, track))
            }
            1 -> {
                val editText = primary as EditText
                val scope = secondary as LifecycleCoroutineScope
                @Suppress("UNCHECKED_CAST")
                val block = tertiary as suspend (PlaylistAddRequest) -> Unit
                val mainActivity = BaseApplication.mainActivity
                if (mainActivity != null) {
                    // The click is dropped silently when there is no main activity or it is
                    // finishing or destroyed.
                    val isMainActivityUiOffOrDestroyed = mainActivity.isDestroyed || mainActivity.isFinishing
                    if (!isMainActivityUiOffOrDestroyed) {
                        val newText = editText.text.toString()
                        // Names up to 50 characters pass; a 51-character name shows the too-long
                        // toast and nothing is added.
                        if (newText.length > 50) {
                            val message = mainActivity.getString(R.string.playlist_name_too_long)
                            DialogHelper.postToastWithStyle(mainActivity, 1, message)
                        } else {
                            scope.launch(Dispatchers.IO) { AddToPlaylistCoroutine(block, newText) }
                        }
                    }
                }
            }
            2 -> {
                val activity = primary as Activity
                val track = tertiary as Track
                val actionTrack = secondary as Track
                // which is the index of the tapped list item: 0 sets a ringtone, 1 opens a time
                // picker, any other index does nothing.
                when (which) {
                    0 -> {
                        val pair = MediaUtils.ensureMediaUri(activity, track, 4)
                        val mediaUri = pair.second
                        // Uri.EMPTY means no usable media URI was obtained for the track, and then
                        // nothing happens.
                        if (mediaUri != Uri.EMPTY) {
                            val mainActivity = BaseApplication.mainActivity
                            // The ringtone is set on the IO dispatcher in the main activity's
                            // scope, but with the clicked activity as its context.
                            if (mainActivity != null && MediaUtils.isContextAlive(mainActivity)) {
                                val lifecycleScope = AppHelpers.getLifecycleScope(mainActivity)
                                lifecycleScope.launch(Dispatchers.IO) { RingtoneSetter(activity, 4, mediaUri, true).setRingtone() }
                            }
                        }
                    }
                    1 -> {
                        val calendar = Calendar.getInstance()
                        val hour = calendar.get(Calendar.HOUR_OF_DAY)
                        val minute = calendar.get(Calendar.MINUTE)
                        // Starts at the current hour and minute; Options.light picks the theme id,
                        // and 24-hour mode follows the device setting.
                        val timePicker = TimePickerDialog(
                            activity,
                            if (Options.light) 5 else 4,
                            TimePickerListener(activity, actionTrack),
                            hour,
                            minute,
                            DateFormat.is24HourFormat(activity)
                        )
                        timePicker.setOnShowListener(ButtonColorListener(timePicker))
                        timePicker.show()
                    }
                }
            }
            // Every other action was the merged OneSignal in-app-message dialog listener, which the
            // app never builds.
            else -> {}
        }
    }
}
