/*
 * Runs one of three track actions, chosen by methodId, when invoked as a no-argument function. Id
 * 0 opens the media cutter on the track's playable URL, 1 schedules a search retry, and any other
 * id sets the track as ringtone. The cutter and ringtone paths both need permission to write
 * system settings. Without it, they show a toast and pass the track to an activity method instead.
 */
package app.actions2

import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import app.alerts.DialogHelper
import app.cutter.MediaEditParams
import app.media3.MediaUtils
import app.media3.RingtoneSetter
import app.track.Track
import app.util.AppHelpers
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.cutter.MediaEditActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TrackActionFunction internal constructor(
    private val activity: MainActivity,
    private val track: Track,
    private val methodId: Int
) :
    Function0<Unit> {
    override fun invoke() {
        when (methodId) {
            // open the media cutter
            0 -> if (Settings.System.canWrite(activity)) {
                val mediaClassObject = MediaEditParams()
                mediaClassObject.path = track.getPlayableUrl()
                val intent = Intent(activity, MediaEditActivity::class.java)
                intent.putExtra("MediaClassObject", mediaClassObject)
                // The cutter's result arrives in the activity's onActivityResult with request code
                // 222.
                activity.startActivityForResult(intent, 222)
            } else {
                DialogHelper.postToastRes(
                    activity,
                    R.string.permission_not_given_please_give_it,
                    Toast.LENGTH_LONG
                )
                activity.openTrackEditor(track)
            }

            // The 500 ms delay runs RetrySearchTask later on the handler's thread, not inside this
            // call.
            1 -> activity.mainHandler.postDelayed(
                RetrySearchTask(
                    activity,
                    track
                ), 500
            )

            else ->                     // set media as ringtone
                if (Settings.System.canWrite(activity)) {
                    val ringtoneUri: Uri =
                        MediaUtils.ensureMediaUri(activity, track, RingtoneManager.TYPE_RINGTONE).second
                    // ensureMediaUri returns a pair whose second part is the URI. Uri.EMPTY means
                    // there is no usable URI, and nothing further happens.
                    if (ringtoneUri != Uri.EMPTY) {
                        val context = BaseApplication.mainActivity
                        // The coroutine runs in the scope of the application's current main
                        // activity, checked for null and liveness, while the setter receives this
                        // function's activity. setRingtone runs on Dispatchers.IO.
                        if (context != null && MediaUtils.isContextAlive(context)) {
                            AppHelpers.getLifecycleScope(context).launch(Dispatchers.IO) {
                                RingtoneSetter(
                                    activity,
                                    RingtoneManager.TYPE_RINGTONE,
                                    ringtoneUri,
                                    true
                                ).setRingtone()
                            }
                        }
                    }
                } else {
                    DialogHelper.postToastRes(
                        activity,
                        R.string.permission_not_given_please_give_it,
                        Toast.LENGTH_LONG
                    )
                    activity.setAsRingtone(track)
                }
        }
    }
}
