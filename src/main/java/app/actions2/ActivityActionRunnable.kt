/*
 * Wraps one of two jobs in a Runnable. The constructor that takes the activity first sets type 1,
 * which opens the string as a web page through DialogHelper. The constructor that takes the value
 * first sets type 0, which treats the string as a command name and calls the matching MainActivity
 * method. A null string or an unrecognised command does nothing.
 */
package app.actions2

import app.alerts.DialogHelper
import com.at.MainActivity

class ActivityActionRunnable private constructor(
    private val type: Int,
    private val activity: MainActivity,
    private val action: String?
) : Runnable {
    constructor(activity: MainActivity, action: String?) : this(1, activity, action)

    constructor(value: String?, activity: MainActivity) : this(0, activity, value)

    override fun run() {
        when (type) {
            0 -> {
                val mainActivity = activity
                if (action != null) {
                    // The command is matched by its hash first and then confirmed with equals, so
                    // a different string that shares a hash falls through to return without
                    // acting.
                    when (action.hashCode()) {
                        -135762164 -> {
                            if (action == "identify") {
                                mainActivity.identifyTrack()
                            }
                            return
                        }
                        3443508 -> {
                            if (action == "play") {
                                mainActivity.mainHandler.postDelayed(MainActivityTask(mainActivity, 6), 1000L)
                            }
                            return
                        }
                        1427818632 -> {
                            if (action == "download") {
                                mainActivity.openDownloads()
                            }
                            return
                        }
                    }
                }
            }
            else -> {
                val activity2 = activity
                DialogHelper.showWebPage(activity2, action ?: return, true, true, true, true)
            }
        }
    }
}
