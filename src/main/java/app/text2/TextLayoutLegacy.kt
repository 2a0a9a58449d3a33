/*
 * Chooses between the two BoringLayout constructors older than API 33 by whether an ellipsize mode
 * is given; neither takes a fallback line spacing flag.
 */
package app.text2

import android.text.BoringLayout
import android.text.Layout
import android.text.TextPaint
import android.text.TextUtils

/** Builds a [BoringLayout] below API 33; only ellipsized text takes the ellipsizing constructor. */
object TextLayoutLegacy {
    /**
     * As in the API 33 builder, a null metrics throws at the !! in either branch.
     */
    @JvmStatic
    fun create(
        text: CharSequence,
        paint: TextPaint,
        width: Int,
        alignment: Layout.Alignment,
        spacingMult: Float,
        spacingAdd: Float,
        metrics: BoringLayout.Metrics?,
        includePad: Boolean,
        ellipsize: TextUtils.TruncateAt?,
        ellipsizedWidth: Int
    ): BoringLayout = if (ellipsize != null) {
        BoringLayout(text, paint, width, alignment, spacingMult, spacingAdd, metrics!!, includePad, ellipsize, ellipsizedWidth)
    } else {
        // The ellipsizedWidth argument goes unused on this path.
        BoringLayout(text, paint, width, alignment, spacingMult, spacingAdd, metrics!!, includePad)
    }
}
