/*
 * Slides the floating action button down out of view as the app bar scrolls up. layoutDependsOn
 * ties the button to any AppBarLayout, and CoordinatorLayout reports each move of that bar to
 * onDependentViewChanged. That method reuses onDependentViewRemoved to set the button's
 * translationY from the bar's y and the theme's action bar height, which is read once at
 * construction.
 */
package com.at.components.tabgroup

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import atradio.app.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

internal class TabHideScrollBehavior(
    context: Context,
    attrs: AttributeSet?,
) : FloatingActionButton.Behavior() {
    val actionBarHeight: Int

    override fun layoutDependsOn(
        parent: CoordinatorLayout,
        child: FloatingActionButton,
        dependency: View,
    ): Boolean = dependency is AppBarLayout

    override fun onDependentViewChanged(
        coordinatorLayout: CoordinatorLayout,
        child: FloatingActionButton,
        dependency: View,
    ): Boolean {
        onDependentViewRemoved(coordinatorLayout, child, dependency)
        return false
    }

    override fun onDependentViewRemoved(
        parent: CoordinatorLayout,
        child: FloatingActionButton,
        dependency: View,
    ) {
        super.onDependentViewRemoved(parent, child, dependency)
        if (dependency is AppBarLayout) {
            val layoutParams = child.layoutParams as CoordinatorLayout.LayoutParams
            val fabMargin: Int = layoutParams.bottomMargin
            // Example: button height 56, bottom margin 16, action bar height 56 and bar y of -28
            // give -(72) * -0.5 = 36, so the button sits halfway out; at y 0 it is back in place.
            child.translationY = -(child.height + fabMargin) * (dependency.y / actionBarHeight)
        }
    }

    init {
        val typedArray =
            context.theme.obtainStyledAttributes(
                intArrayOf(R.attr.actionBarSize),
            )
        actionBarHeight = typedArray.getDimension(0, 0F).toInt()
        typedArray.recycle()
    }
}
