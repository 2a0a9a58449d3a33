/*
 * Runnable that, for type 0, hands value to SearchLauncher.searchOrOpenUrl. Any other type plays
 * value as a title by launching PlayFromTitleCoroutine on the IO dispatcher in the main activity's
 * scope.
 */
package app.track

import kotlinx.coroutines.launch
import app.actions2.PlayFromTitleCoroutine
import app.core.AppContext
import app.search.SearchLauncher
import app.util.AppHelpers
import com.at.BaseApplication
import kotlinx.coroutines.Dispatchers

class DeferredAction(val value: String, val type: Int) : Runnable {

    override fun run() {
        when (type) {
            0 -> SearchLauncher.searchOrOpenUrl(value)
            else -> {
                val appContext = AppContext.instance
                // Non-zero types do nothing without an app context or a live main activity.
                if (appContext != null) {
                    val mainActivity = BaseApplication.mainActivity
                    if (mainActivity != null && !mainActivity.isDestroyed && !mainActivity.isFinishing) {
                        val scope = AppHelpers.getLifecycleScope(mainActivity)
                        scope.launch(Dispatchers.IO, block = PlayFromTitleCoroutine(mainActivity, value))
                    }
                }
            }
        }
    }
}
