/*
 * Supplies a row string to MenuAdapter: the localized top hits or trending title for kinds 1 and
 * 2, otherwise the adapter's title field.
 */
package app.menu

import atradio.app.R

class TitleSupplier(
    val owner: MenuAdapter,
    val kind: Int
) : () -> String {

    override fun invoke(): String {
        return when (kind) {
            1 -> MenuAdapter.localizedTitle(owner, R.string.top_hits)
            2 -> MenuAdapter.localizedTitle(owner, R.string.trending)
            else -> owner.title
        }
    }
}
