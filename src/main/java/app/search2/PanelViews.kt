package app.search2

import android.view.View

/** Takes this view out of the layout (View.GONE). */
fun View.hide() {
    visibility = View.GONE
}
