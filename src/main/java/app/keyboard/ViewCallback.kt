package app.keyboard

import android.view.View

/**
 * Ties system-window work to [view], the view whose window it acts on; [kind] tells which
 * window helper it serves (19: showing and hiding the system bars).
 */
class ViewCallback(@JvmField val view: View, @JvmField val kind: Int)
