/*
 * Feeds the rating hint's view animations back into the RateStepRunner chain. When an animation
 * ends, it changes the owner's views and posts the next step on the main thread.
 */
package app.dialogs

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import atradio.app.R
import com.at.BaseApplication

class RateAnimationListener(private val owner: RateDialogFragment, private val step:Int): Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        when(step) {
            // Step 0 follows the finger fade-out. The posted step 6 falls into RateStepRunner's
            // else branch, which unlocks the rating bar.
            0 -> {
                owner.fingerView?.visibility = View.INVISIBLE
                BaseApplication.mainHandler.postDelayed(RateStepRunner(owner, 6), 200)
            }
            else -> {
                owner.touchView?.clearAnimation()
                owner.touchView?.visibility = View.INVISIBLE
                owner.fingerView?.visibility = View.VISIBLE
                owner.touchFinalView?.setImageResource(R.drawable.ic_finger_48)
                Handler(Looper.getMainLooper()).postDelayed(RateStepRunner(owner, 1), 300)
            }
        }
    }
    override fun onAnimationRepeat(animation: Animation) {}
}
