package app.util

import app.player.DialogActionListener
import com.at.MainActivity

/**
 * The rate prompt closed without a rating (back or a tap outside): its run counter restarts and
 * the runs it waits for grow fourfold, as a "later" answer does. Nothing without an activity.
 */
fun onRatePromptCanceled(activity: MainActivity?) {
    activity?.let { DialogActionListener(it, 2).onClick(null, 0) }
}
