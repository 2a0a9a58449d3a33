package app.audio.util

import android.view.View
import android.view.ViewGroup

/**
 * Finds the views of a layout for the hand-written view bindings.
 */
object ViewLookup {

    /**
     * Only the children are searched, in child order, not the view itself; a non-group view
     * yields null.
     */
    fun findChildViewById(id: Int, view: View?): View? {
        if (view !is ViewGroup) {
            return null
        }
        for (i in 0 until view.childCount) {
            val found = view.getChildAt(i).findViewById<View>(id)
            if (found != null) {
                return found
            }
        }
        return null
    }
}
