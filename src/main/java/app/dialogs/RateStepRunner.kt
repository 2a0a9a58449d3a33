/*
 * The chain runs as follows. Step 0 slides the touch icon toward the finger icon; when that ends,
 * RateAnimationListener posts step 1. Steps 1 to 3 swap the final icon's image at 300 ms intervals
 * to mimic a tap. Step 4 fills the rating bar and shows the finger, and step 5 fades the finger
 * out. Its listener then posts the closing step, which unlocks the bar.
 */
package app.dialogs

import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import atradio.app.R

// Runs one step of the rating hint animation; most steps schedule the next one.
class RateStepRunner(private val owner: RateDialogFragment, private val step:Int):Runnable {
    override fun run() {
        when(step) {
            0 -> {
                // Example: with fingerView.x at 400 and touchView.x at 100, the touch icon slides
                // 300 px right. A missing view counts as position 0.
                owner.translationX = ((owner.fingerView?.x ?:0F) - (owner.touchView?.x ?:0F)).toInt()
                val translateInY = (owner.fingerView?.y ?:0F) - (owner.touchView?.y ?:0F)
                // The vertical travel is a fixed 80 px upward.
                val animation = TranslateAnimation(  0F, owner.translationX.toFloat(),  0F, -80F)
                animation.interpolator = AccelerateInterpolator()
                animation.duration = 600
                // The slide is not kept, so the icon snaps back when it ends;
                // RateAnimationListener then hides it.
                animation.fillAfter = false
                animation.setAnimationListener(RateAnimationListener(owner,1))
                owner.touchView?.startAnimation(animation)
            }
            1 -> {
                owner.fingerView?.visibility = View.INVISIBLE
                owner.touchFinalView?.setImageResource(R.drawable.ic_touch_app_36)
                owner.touchFinalView?.visibility = View.VISIBLE
                Handler(Looper.getMainLooper()).postDelayed(RateStepRunner(owner, 2), 300)
            }
            2 -> {
                owner.touchFinalView?.setImageResource(R.drawable.ic_finger_36)
                Handler(Looper.getMainLooper()).postDelayed(RateStepRunner(owner, 3), 300)
            }
            3 -> {
                owner.touchFinalView?.setImageResource(R.drawable.ic_touch_app_36)
                Handler(Looper.getMainLooper()).postDelayed(RateStepRunner(owner, 4), 300)
            }
            4 -> {
                // Animating the "rating" property goes through the bar's setter, so it fills from
                // 0 to 5 stars over 300 ms.
                val rb = ObjectAnimator.ofFloat(owner.ratingBar, "rating", 0F, 5F)
                rb.duration = 300
                rb.start()
                owner.fingerView?.visibility = View.VISIBLE
                owner.touchFinalView?.visibility = View.INVISIBLE
                Handler(Looper.getMainLooper()).postDelayed(RateStepRunner(owner, 5), 200)
            }
            5 -> {
                val disappear: Animation = AlphaAnimation(1.0f, 0.0f)
                disappear.duration = 1000
                disappear.repeatCount = 0
                disappear.repeatMode = Animation.REVERSE
                disappear.setAnimationListener(RateAnimationListener(owner,0))
                owner.fingerView?.startAnimation(disappear)
            }
            else -> {
                owner.ratingBar?.setIsIndicator(false)
                owner.ratingBar?.setRating(0F)
                owner.ratingReady = true
            }
        }
    }
}
