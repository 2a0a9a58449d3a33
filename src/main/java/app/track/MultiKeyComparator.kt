/*
 * Orders values either with one two-argument function or with several key selectors, chosen by
 * kind. Kinds 0 to 5 cast source to a function and call it. Any other kind treats source as an
 * array of selectors.
 */
package app.track

import java.util.Comparator

class MultiKeyComparator(
    private val source: Any,
    private val kind: Int
) : Comparator<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun compare(a: Any?, b: Any?): Int = when (kind) {
        // Kinds 0 to 5 all behave alike. toInt truncates, so a result of 0.7 becomes 0 and those
        // two values count as equal.
        0 -> (source as (Any?, Any?) -> Number).invoke(a, b).toInt()
        1 -> (source as (Any?, Any?) -> Number).invoke(a, b).toInt()
        2 -> (source as (Any?, Any?) -> Number).invoke(a, b).toInt()
        3 -> (source as (Any?, Any?) -> Number).invoke(a, b).toInt()
        4 -> (source as (Any?, Any?) -> Number).invoke(a, b).toInt()
        5 -> (source as (Any?, Any?) -> Number).invoke(a, b).toInt()
        else -> {
            // Compare by each selector in turn; the first non-equal result wins.
            val selectors = source as Array<(Any?) -> Comparable<*>?>
            var result = 0
            for (selector in selectors) {
                // compareValues puts a null key before any non-null key.
                val diff = compareValues(selector(a), selector(b))
                if (diff != 0) {
                    result = diff
                    break
                }
            }
            // Stays 0 when every selector ties or the array is empty.
            result
        }
    }
}
