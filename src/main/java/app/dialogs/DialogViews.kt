package app.dialogs

import android.view.View
import app.audio.util.DeviceHelper
import app.audio.util.ViewLookup

/**
 * The view with [id] among the children of [view] (not the view itself), as the view bindings
 * look them up; null when there is none.
 */
fun DeviceHelper.Companion.findViewByIdRecursive(id: Int, view: View?): View? = ViewLookup.findChildViewById(id, view)
