/*
 * Applies each frame of a ValueAnimator to one of several target types, chosen by kind. The target
 * is cast on every update, so the kind must match the type passed in.
 */
package app.ui2

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import colors.ColorUtils
import com.applovin.exoplayer2.ui.d_2
import com.google.android.material.animation.AnimationUtils
import com.google.android.material.internal.ClippableRoundedCornerLayout
import com.google.android.material.navigation.DrawerLayoutUtils
import com.onesignal.inAppMessages.internal.display.impl.b0_2
import app.alerts.AnimationHolder

class AnimationUpdateHandler(
    val target: Drawable.Callback?,
    val kind: Int
) : ValueAnimator.AnimatorUpdateListener {

    /**
     * A target that does not match its kind throws ClassCastException on the first frame.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                val viewFab = target as BrowserViewModel
                // A null updateMode counts as AUTOMATIC. Only ENABLED redraws the drawable; any
                // other mode pushes the animator's current value into the layer, if there is one.
                val callback = viewFab.updateMode ?: BrowserItem.AUTOMATIC
                if (callback == BrowserItem.ENABLED) {
                    viewFab.invalidateSelf()
                } else {
                    val parallaxScrimOptions = viewFab.layer
                    if (parallaxScrimOptions != null) {
                        parallaxScrimOptions.setProgress(viewFab.animator.currentValue())
                    }
                }
            }
            1 -> d_2.b(target as d_2, animation)
            2 -> {
                val navigationDarkMode = target as AnimationHolder
                // The animator must produce Float values, or this cast throws.
                navigationDarkMode.animatedFraction = animation.animatedValue as Float
                navigationDarkMode.invalidate()
            }
            3 -> {
                val divider = target as ClippableRoundedCornerLayout
                // The view keeps its current bounds; only the animated Float changes.
                val bottomEdge = animation.animatedValue as Float
                divider.a(
                    divider.left,
                    divider.top,
                    divider.right,
                    divider.bottom,
                    bottomEdge
                )
            }
            4 -> {
                val durationSec = target as DrawerLayout
                // The scrim colour is recomputed on every frame from the animated fraction.
                durationSec.setScrimColor(
                    ColorUtils.withAlpha(
                        -1728053248,
                        AnimationUtils.c(animation.animatedFraction, DrawerLayoutUtils.a, 0)
                    )
                )
            }
            else -> {
                // Kind 5 and any other unlisted kind expect a View target.
                val rotation = target as View
                b0_2.a(rotation, animation)
            }
        }
    }
}
