package filter

import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Filters the rows of [adapter] by [query], typed in a list's search field. Only an adapter that
 * is Filterable can be filtered; any other is left as it is. The third argument of the launch form
 * is the unused continuation slot and may be null.
 */
class AdapterFilterTask(
    private val query: String,
    private val adapter: RecyclerView.Adapter<*>,
    @Suppress("UNUSED_PARAMETER") continuation: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Filter.filter works on its own thread and publishes the result on the main thread.
        withContext(Dispatchers.Main) {
            (adapter as? Filterable)?.filter?.filter(query)
        }
    }
}
