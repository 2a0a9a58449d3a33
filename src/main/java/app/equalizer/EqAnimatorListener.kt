/*
 * Sets the equalizer surface's pass count to 35 while an animation runs. When it ends, it restores
 * 140, snaps current values to the targets, detaches itself, clears the surface's animator and
 * redraws.
 */
package app.equalizer

import android.animation.Animator
import com.at.components.equalizer.EqSurface

class EqAnimatorListener(val eqSurface: EqSurface) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        eqSurface.mPasses = 35
    }

    override fun onAnimationEnd(animation: Animator) {
        eqSurface.let {
            it.mPasses = 140
            it.currentValues = it.targetValues
            animation.removeAllListeners()
            it.animator = null
            it.invalidate()
        }
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
