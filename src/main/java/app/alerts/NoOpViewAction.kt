/*
 * Supplies a view callback that ignores its view whatever kind it holds, with two shared instances
 * ready to use as defaults.
 */
package app.alerts

import android.view.View

class NoOpViewAction(val kind: Int) : (View) -> Unit {

    override fun invoke(view: View) {
        when (kind) {
            0 -> {}
            else -> {}
        }
    }

    companion object {
        val DEFAULT_ACTION = NoOpViewAction(0)
        val ALT_ACTION = NoOpViewAction(1)
    }
}
