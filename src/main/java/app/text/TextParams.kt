package app.text

import android.text.PrecomputedText
import android.text.TextDirectionHeuristic
import android.text.TextPaint
import androidx.annotation.RequiresApi

/**
 * The parameters a text is measured with: paint, direction heuristic, break strategy and
 * hyphenation frequency. On API 28+ they are taken from the platform's [PrecomputedText.Params].
 */
class TextParams(
    @JvmField val textPaint: TextPaint,
    @JvmField val textDirection: TextDirectionHeuristic?,
    @JvmField val breakStrategy: Int,
    @JvmField val hyphenationFrequency: Int
) {
    @RequiresApi(28)
    constructor(wrapped: PrecomputedText.Params) : this(
        wrapped.textPaint,
        wrapped.textDirection,
        wrapped.breakStrategy,
        wrapped.hyphenationFrequency
    )
}
