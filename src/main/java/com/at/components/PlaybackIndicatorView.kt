/*
 * Shows three white bars side by side in a horizontal LinearLayout. Their heights change over an
 * endless, looping keyframe animation, each bar following its own sequence. The AnimatorSet comes
 * lazily from PlaybackViewProvider with index 0 and the bars with indices 1 to 3; the results are
 * cast to AnimatorSet and View. The bars are added in init. startAnimation and pauseAnimation
 * control the shared set. The companion builds that kind of set and bar.
 */
package com.at.components

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import app.media3.DisplayUtils
import app.alerts.PlaybackViewProvider

class PlaybackIndicatorView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * 2 dp in pixels, used as the right margin of every bar, including the last one.
     */
    private val barMargin = DisplayUtils.dpToPx(context, 2)
    /**
     * 30 dp in pixels. Bars scale vertically about this y coordinate, measured from each bar's
     * top.
     */
    private val pivotY = (context.resources.displayMetrics.density * 30).toFloat()

    /**
     * The set is created only on its first use through animation, which is after init has already
     * created and added the bars.
     */
    private val animatorSet: Lazy<AnimatorSet> = lazy { PlaybackViewProvider(this, 0)() as AnimatorSet }
    private val animation: AnimatorSet
        get() = animatorSet.value

    private val firstBar: Lazy<View> = lazy { PlaybackViewProvider(this, 1)() as View }
    private val bar1: View
        get() = firstBar.value

    private val secondBar: Lazy<View> = lazy { PlaybackViewProvider(this, 2)() as View }
    private val bar2: View
        get() = secondBar.value

    private val thirdBar: Lazy<View> = lazy { PlaybackViewProvider(this, 3)() as View }
    private val bar3: View
        get() = thirdBar.value

    init {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        orientation = HORIZONTAL
        // Reading bar1, bar2 and bar3 here triggers their lazy creation, in left-to-right order.
        addView(bar1)
        addView(bar2)
        addView(bar3)
    }

    /**
     * The first call starts the set. Later calls find it started, and resume it only if
     * pauseAnimation paused it.
     */
    fun startAnimation() {
        if (!animation.isStarted) {
            animation.start()
        }
        if (animation.isPaused) {
            animation.resume()
        }
    }

    /**
     * Pauses only a set that is running, so calling this before any start does nothing.
     */
    fun pauseAnimation() {
        if (animation.isRunning && animation.isStarted) {
            animation.pause()
        }
    }

    companion object {
        /**
         * Each bar gets 26 scaleY keyframes, spaced evenly over the set's 5000 ms duration: 25
         * steps of 200 ms. Values are fractions of full height, with 1.0 meaning full height. Each
         * animator repeats forever, so the set never ends on its own.
         */
        fun createAnimatorSet(view: PlaybackIndicatorView): AnimatorSet {
            val animation = AnimatorSet()
            val oa1 = ObjectAnimator.ofFloat(
                view.bar1,
                "scaleY",
                0.2f,
                0.3f,
                0.4f,
                0.1f,
                0.3f,
                0.4f,
                0.6f,
                1.0f,
                0.7f,
                0.2f,
                0.4f,
                0.9f,
                0.7f,
                0.6f,
                0.1f,
                0.3f,
                0.1f,
                0.4f,
                0.1f,
                0.8f,
                0.7f,
                0.9f,
                1.0f,
                0.8f,
                0.6f,
                0.4f
            )
            oa1.repeatCount = ValueAnimator.INFINITE
            val oa2 = ObjectAnimator.ofFloat(
                view.bar2,
                "scaleY",
                0.2f,
                0.5f,
                1.0f,
                0.5f,
                0.3f,
                0.1f,
                0.2f,
                0.3f,
                0.5f,
                0.1f,
                0.6f,
                0.5f,
                0.3f,
                0.7f,
                0.8f,
                0.9f,
                0.3f,
                0.1f,
                0.5f,
                0.3f,
                0.6f,
                1.0f,
                0.6f,
                0.7f,
                0.4f,
                0.1f
            )
            oa2.repeatCount = ValueAnimator.INFINITE
            val oa3 = ObjectAnimator.ofFloat(
                view.bar3,
                "scaleY",
                0.6f,
                0.3f,
                0.2f,
                0.5f,
                0.7f,
                1.0f,
                0.6f,
                0.5f,
                1.0f,
                0.5f,
                0.6f,
                0.7f,
                0.2f,
                0.3f,
                0.1f,
                0.5f,
                0.4f,
                0.6f,
                0.7f,
                0.1f,
                0.4f,
                0.3f,
                0.1f,
                0.4f,
                0.3f,
                0.7f
            )
            oa3.repeatCount = ValueAnimator.INFINITE
            animation.playTogether(oa2, oa3, oa1)
            // The set's duration and interpolator apply to all three child animators, so the
            // keyframes change at a constant rate.
            animation.duration = 5000
            animation.interpolator = LinearInterpolator()
            return animation
        }

        /**
         * Each bar has weight 1.0, so the three bars get equal widths. In a layout editor preview
         * the bar is returned without layout params, pivot or color.
         */
        fun createBarView(view: PlaybackIndicatorView): View {
            val bar1 = View(view.context)
            if (!bar1.isInEditMode) {
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1.0f
                )
                params.setMargins(0, 0, view.barMargin, 0)
                bar1.layoutParams = params
                bar1.pivotY = view.pivotY
                bar1.setBackgroundColor(Color.WHITE)
            }
            return bar1
        }
    }
}
