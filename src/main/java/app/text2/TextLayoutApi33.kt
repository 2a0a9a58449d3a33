/*
 * Passes every argument straight to the eleven-argument BoringLayout constructor, moving
 * fallbackLineSpacing from before ellipsize to the end, where that constructor takes it.
 */
package app.text2

import android.text.BoringLayout
import android.text.Layout
import android.text.TextPaint
import android.text.TextUtils

/** Builds a [BoringLayout] with the API 33 constructor, which takes the fallback line spacing flag. */
object TextLayoutApi33 {
    /**
     * Metrics must be non-null: the !! throws a NullPointerException before any layout is made.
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
        fallbackLineSpacing: Boolean,
        ellipsize: TextUtils.TruncateAt?,
        ellipsizedWidth: Int
    ): BoringLayout = BoringLayout(
        text, paint, width, alignment, spacingMult, spacingAdd, metrics!!, includePad,
        ellipsize, ellipsizedWidth, fallbackLineSpacing
    )
}
