package app.sorting

import app.browse.BrowserItem

/**
 * Orders folder browser items by name, ignoring case. Kind 9 sorts the folders of a listing,
 * kind 10 its files; both compare the same way.
 */
class ItemComparator(@JvmField val kind: Int) : Comparator<BrowserItem> {
    override fun compare(a: BrowserItem, b: BrowserItem): Int = when (kind) {
        9 -> a.name.compareTo(b.name, ignoreCase = true)
        else -> a.name.compareTo(b.name, ignoreCase = true)
    }
}
