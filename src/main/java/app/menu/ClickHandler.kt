/*
 * Routes a view click to a MenuEntry, running its primaryAction for kind 0 and its secondaryAction
 * for any other kind.
 */
package app.menu

import android.view.View

class ClickHandler(
    val target: MenuEntry,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> target.primaryAction.invoke()
            else -> target.secondaryAction.invoke()
        }
    }
}
