package app.carousel

import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.q_2

abstract class RestorableItemsAdapter(
    val items: List<Any>,
    val recyclerView: RecyclerView,
    val position: Int,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        // Saved state for this position is reapplied before the scroll listener is attached.
        scrollStates[position]?.let { state ->
            recyclerView.layoutManager?.onRestoreInstanceState(state)
        }
        recyclerView.addOnScrollListener(q_2(this, 1))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    internal companion object {
        // Saved layout manager states, keyed by adapter position.
        internal val scrollStates = HashMap<Int, Parcelable>()
    }
}
