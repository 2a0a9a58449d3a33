/*
 * Callback whose b(view) does one of two things by mode: mode 0 checks that a page fills its
 * parent, and any other mode wires an ItemClickBinding's click listeners onto the view; a(view)
 * does nothing.
 */
package app.ui

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.k1_2
import androidx.recyclerview.widget.l1_2

import helpers.ItemClickBinding

class ViewAdapterCallback(@JvmField val target: Any?, @JvmField val mode: Int) : l1_2 {
    override fun a(view: View?) {
        // No action needed.
    }

    override fun b(view: View?) {
        when (mode) {
            0 -> {
                // The view must be non-null, and a page not match_parent in both directions fails
                // check with IllegalStateException.
                val lp = view!!.layoutParams as k1_2
                check(
                    lp.width == ViewGroup.LayoutParams.MATCH_PARENT &&
                            lp.height == ViewGroup.LayoutParams.MATCH_PARENT
                ) {
                    "Pages must fill the whole ViewPager2 (use match_parent)"
                }
            }

            else -> {
                val item = target as ItemClickBinding
                // Each listener is set only when its callback exists, so a view without one keeps
                // any listener it already had.
                if (item.onItemClick != null) {
                    view!!.setOnClickListener(item.clickListener)
                }
                if (item.onItemLongClick != null) {
                    view!!.setOnLongClickListener(item.longClickListener)
                }
            }
        }
    }
}
