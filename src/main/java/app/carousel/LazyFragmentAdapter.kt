/*
 * Base adapter for a one-row section of a given view type whose items load once and are then
 * reused from a cache shared by all instances. loadItems uses cached items at once. Otherwise it
 * runs the loader on the IO dispatcher in the fragment's view lifecycle scope, caches the list and
 * then passes it to onLoaded on the main thread.
 */
package app.carousel

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class LazyFragmentAdapter(
    val viewType: Int,
    val fragment: Fragment,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun loadItems(
        loader: suspend () -> List<Any>,
        onLoaded: (List<Any>) -> Any?,
    ) {
        var items = itemCache[viewType] as? List<Any> ?: emptyList()

        // An empty list counts as not cached, so an empty loader result is loaded again on the
        // next call.
        if (items.isEmpty()) {
            fragment.viewLifecycleOwner
                .lifecycleScope
                .launch(context = Dispatchers.IO) {
                    items = loader()
                    itemCache[viewType] = items

                    withContext(context = Dispatchers.Main) {
                        onLoaded(items)
                    }
                }
        } else {
            onLoaded(items)
        }
    }

    final override fun getItemCount(): Int {
        return 1
    }

    final override fun getItemViewType(position: Int): Int {
        return viewType
    }

    companion object {
        // Loaded items, shared across adapter instances and keyed by view type.
        val itemCache = HashMap<Int, Any?>()
    }
}
