/*
 * Compares two TitleData values by their title strings and exposes three shared comparator
 * instances for sorting.
 */
package app.media3

import app.dialogs.TitleData
import kotlin.jvm.internal.Lambda

// Orders two titles by their title text; all three kinds compare the same way.
class TitleComparator(@JvmField val kind: Int) : Lambda<Int>(2), (TitleData, TitleData) -> Int {
    /**
     * Returns String.compareTo, which is case-sensitive, so "Alpha" against "Beta" gives a
     * negative value and "beta" sorts after "Zeta".
     */
    override fun invoke(titleData: TitleData, t1: TitleData): Int {
        when (kind) {
            0 -> return titleData.title.compareTo(t1.title)
            1 -> return titleData.title.compareTo(t1.title)
            else -> return titleData.title.compareTo(t1.title)
        }
    }

    /**
     * Each instance keeps only its kind, so it can be shared.
     */
    companion object {
        @JvmField
        val ORDER_A: TitleComparator = TitleComparator(0)

        @JvmField
        val ORDER_B: TitleComparator = TitleComparator(1)

        @JvmField
        val ORDER_C: TitleComparator = TitleComparator(2)
    }
}
