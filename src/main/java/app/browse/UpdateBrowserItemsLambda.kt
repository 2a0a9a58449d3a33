/*
 * Replaces the browser's list contents with freshly loaded entries and redraws the list. Nothing
 * happens if the fragment is no longer alive or has no browserState.
 */
package app.browse

import app.media3.MediaUtils
import kotlinx.coroutines.CoroutineScope

class UpdateBrowserItemsLambda(
    val browser: FolderListFragment,
    val browserItems: List<BrowserItem>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (MediaUtils.isFragmentAlive(this.browser)) {
            val browserState: BrowserViewModel? = this.browser.browserState
            if (browserState != null) {
                val items: ArrayList<BrowserItem> = browserState.items
                // The same ArrayList is cleared and refilled in place, so code holding
                // browserState.items sees the new entries before notifyDataSetChanged redraws the
                // list.
                items.clear()
                items.addAll(this.browserItems)
                browserState.notifyDataSetChanged()
            }
        }
    }
}
