package app.media3

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment

/** Whether a fragment or a context may still be used to load images and start work. */
object ContextChecks {

    /** The fragment is added to an activity that is neither destroyed nor finishing. */
    fun isAttached(fragment: Fragment): Boolean {
        val activity = fragment.activity ?: return false
        return fragment.isAdded && isAlive(activity)
    }

    /** A context that is not an activity is always alive; an activity while neither destroyed nor finishing. */
    fun isAlive(context: Context): Boolean =
        context !is Activity || (!context.isDestroyed && !context.isFinishing)
}
