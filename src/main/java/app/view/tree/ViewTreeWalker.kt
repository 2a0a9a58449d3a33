package app.view.tree

import android.view.View
import android.view.ViewGroup
import kotlin.sequences.SequenceScope

// Yields each child of the parent in order, every child followed by its own descendants.
fun walkViews(parent: ViewGroup): suspend SequenceScope<View>.() -> Unit = {
    for (index in 0 until parent.childCount) {
        val child = parent.getChildAt(index)
        // Each view comes before its descendants, and nested groups are walked lazily.
        yield(child)
        when (child) {
            is ViewGroup -> yieldAll(ViewIterable<View>(walkViews(child), 3))
        }
    }
}
