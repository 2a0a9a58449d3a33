package app.view.tree

import android.view.View
import android.view.ViewGroup
import kotlin.sequences.SequenceScope

// view or viewgroup, walk the tree
fun visitView(view: View): suspend SequenceScope<View>.() -> Unit = {
    yield(view)
    when (view) {
        is ViewGroup -> yieldAll(ViewIterable<View>(walkViews(view), 3))
    }
}
