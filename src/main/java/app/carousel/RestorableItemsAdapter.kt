package app.carousel

import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView

abstract class RestorableItemsAdapter(
    val items: List<Any>,
    val recyclerView: RecyclerView,
    val position: Int,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * True when this position had a saved scroll state, i.e. the list is shown again rather than
     * for the first time.
     */
    val isRecreated: Boolean = scrollStates.containsKey(position)

    init {
        // Saved state for this position is reapplied before the scroll listener is attached.
        scrollStates[position]?.let { state ->
            recyclerView.layoutManager?.onRestoreInstanceState(state)
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Keeps the layout manager's state for this position whenever a scroll settles.
            override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
                view.layoutManager?.onSaveInstanceState()?.let { scrollStates[position] = it }
            }
        })
    }

    override fun getItemCount(): Int {
        return items.size
    }

    internal companion object {
        // Saved layout manager states, keyed by adapter position.
        internal val scrollStates = HashMap<Int, Parcelable>()
    }
}
