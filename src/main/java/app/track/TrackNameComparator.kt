/*
 * Serves as a two-argument comparison for sorting. kind decides whether both arguments are cast to
 * Track or to BrowserItem, so items of the wrong type throw ClassCastException.
 */
package app.track

import app.browse.BrowserItem

/** Compares tracks (kind 0) or browser items by name; names not starting with a letter sort last. */
class TrackNameComparator(private val kind: Int, private val useTitle: Boolean, private val asc: Boolean) : (Any, Any) -> Int {
    override fun invoke(p1: Any, p2: Any): Int {
        when (kind) {
            0 -> {
                var title1 = if (useTitle) (p1 as Track).title else (p1 as Track).artist
                var title2 = if (useTitle) (p2 as Track).title else (p2 as Track).artist
                // The "zzz" prefix pushes empty names and names starting with a non-letter behind
                // most letter names: "9 Lives" becomes "zzz9 Lives" and sorts after "Abba".
                // compareTo is case-sensitive, so uppercase names sort before lowercase ones.
                if (title1.isEmpty() || !Character.isLetter(title1.first())) {
                    title1 = "zzz$title1"
                }
                if (title2.isEmpty() || !Character.isLetter(title2.first())) {
                    title2 = "zzz$title2"
                }
                // Descending order swaps the operands rather than negating the result.
                return (if (asc) title1.compareTo(title2) else title2.compareTo(title1))
            }
            else -> {
                // With useTitle false, every item maps to "zzz", so all items compare equal.
                var title1 = if (useTitle) (p1 as BrowserItem).title else ""
                var title2 = if (useTitle) (p2 as BrowserItem).title else ""
                if (title1.isEmpty() || !Character.isLetter(title1.first())) {
                    title1 = "zzz$title1"
                }
                if (title2.isEmpty() || !Character.isLetter(title2.first())) {
                    title2 = "zzz$title2"
                }
                return (if (asc) title1.compareTo(title2) else title2.compareTo(title1))
            }
        }
    }
}
