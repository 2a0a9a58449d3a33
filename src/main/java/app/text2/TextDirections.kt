/*
 * Maps integer codes to Android's platform text-direction heuristics and also holds a constant
 * built by packing two halves into one long.
 */
package app.text2

import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics

object TextDirections {
    val instance = ImplementationCarouselListener()

    /**
     * Codes 0 to 5 each pick a fixed heuristic; any other code, negatives included, falls back to
     * FIRSTSTRONG_LTR, the same result as code 2.
     */
    fun heuristicFor(value: Int): TextDirectionHeuristic {
        return when (value) {
            1 -> TextDirectionHeuristics.RTL
            2 -> TextDirectionHeuristics.FIRSTSTRONG_LTR
            3 -> TextDirectionHeuristics.FIRSTSTRONG_RTL
            4 -> TextDirectionHeuristics.ANYRTL_LTR
            0 -> TextDirectionHeuristics.LTR
            5 -> TextDirectionHeuristics.LOCALE
            else -> TextDirectionHeuristics.FIRSTSTRONG_LTR
        }
    }

    // Two zero 32-bit halves packed into one long
    val ZeroPacked: Long = run {
        val value = 0L
        (value and 0xffffffffL) or (value shl 32)
    }
}
