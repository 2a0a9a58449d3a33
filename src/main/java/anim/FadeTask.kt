package anim

import android.view.View
import android.view.animation.Animation

/**
 * Runs [animation] on [view] and leaves it at [visibility]. A null view is skipped.
 */
class FadeTask(private val view: View?, private val visibility: Int, private val animation: Animation) : Runnable {

    override fun run() {
        val target = view ?: return
        target.startAnimation(animation)
        target.visibility = visibility
    }
}
