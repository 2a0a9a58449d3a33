package app.alerts

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Item callback that does nothing, for places that require one.
 */
object RecyclerViewItemAction : (RecyclerView?, Int, View) -> Unit {
    // No-op item action
    override fun invoke(p1: RecyclerView?, p2: Int, p3: View) {
    }

    /**
     * Wraps an action that takes the row's view and position as an item action; the list is not
     * passed on.
     */
    operator fun invoke(action: (View, Int) -> Any?): (RecyclerView?, Int, View) -> Unit =
        { _, position, view -> action(view, position) }
}
