/*
 * Turns on adjustViewBounds for every ImageView added directly to the watched ViewGroup, so each
 * keeps its aspect ratio; removals are ignored.
 */
package app.ads

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

class ImageViewBoundsListener : ViewGroup.OnHierarchyChangeListener {
    override fun onChildViewAdded(parent: View, child: View) {
        (child as? ImageView)?.adjustViewBounds = true
    }

    override fun onChildViewRemoved(parent: View, child: View) {
        // no-op
    }
}
