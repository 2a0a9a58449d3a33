/*
 * Robolectric tests of the rate prompt's star bar, inflated under its dark dialog theme. The theme
 * attribute ids must keep the order the bar reads them in. Measuring must give five stars of 50dp
 * each, shrunk to fit a smaller width.
 */
package com.at.components

import android.app.Application
import android.view.LayoutInflater
import android.view.View.MeasureSpec
import androidx.appcompat.view.ContextThemeWrapper
import org.robolectric.RuntimeEnvironment
import app.actions2.ThemeAttrs
import atradio.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rate prompt's star bar (rate_view), as the prompt inflates it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FlexibleRatingBarTest {

    private fun inflateBar(): FlexibleRatingBar {
        // Wrapping the application in AlertDialogDark gives the inflated layout the prompt's
        // theme, so the bar's attributes resolve from it.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AlertDialogDark)
        val view = LayoutInflater.from(context).inflate(R.layout.rate_view, null)
        return view.findViewById(R.id.rv_rating_bar)
    }

    /**
     * Order matters as well as membership, so moving one id within ThemeAttrs.toolbarAttrs fails
     * this test.
     */
    @Test
    fun starAttributesKeepTheIdsTheBarReads() {
        // FlexibleRatingBar reads its colours by index from these compiled ids.
        assertEquals(
            listOf(R.attr.colorGradientEnd, R.attr.colorGradientStart, R.attr.colorPressedGradientEnd,
                R.attr.colorPressedGradientStart, R.attr.colorStarEmpty, R.attr.colorStarFilled,
                R.attr.colorStarPressed, R.attr.polygonRotation, R.attr.polygonVertices, R.attr.starStrokeWidth),
            ThemeAttrs.toolbarAttrs.toList()
        )
    }

    @Test
    fun measuresFiftyDpAStarWithinTheGivenRoom() {
        val bar = inflateBar()
        val density = bar.resources.displayMetrics.density
        // An AT_MOST cap of 10000 px never binds, so the bar takes its own size. At density 1.0
        // that is 5 × 50 = 250 px wide and 250 / 5 = 50 px high.
        val wide = MeasureSpec.makeMeasureSpec(10000, MeasureSpec.AT_MOST)
        bar.measure(wide, wide)
        assertEquals((50f * density * 5).toInt(), bar.measuredWidth)
        assertEquals(bar.measuredWidth / 5, bar.measuredHeight)

        // A 100 px cap forces the width down to 100, and the height still follows as one fifth of
        // it, 20 px.
        val narrow = MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST)
        bar.measure(narrow, wide)
        assertEquals(100, bar.measuredWidth)
        assertEquals(20, bar.measuredHeight)
    }
}
