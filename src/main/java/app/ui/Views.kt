package app.ui

import android.view.View

/** Shows and hides the rows' views: shown is VISIBLE, hidden is GONE. */
object Views {

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        view.visibility = View.GONE
    }

    fun setShown(view: View, shown: Boolean) {
        view.visibility = if (shown) View.VISIBLE else View.GONE
    }
}
