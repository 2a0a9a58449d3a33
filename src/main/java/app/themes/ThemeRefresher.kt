/*
 * Loads and maps the remote themes on the IO dispatcher, then emits the resulting list into the
 * LiveData scope on the caller's context.
 */
package app.themes

import androidx.lifecycle.LiveDataScope
import com.at.ui.themes.ThemeViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ThemeRefresher(
    private val model: ThemeViewModel
) {
    suspend fun refresh(scope: LiveDataScope<Any?>) {
        // withContext suspends until mapping finishes, so emit always receives the complete list.
        val result = withContext(Dispatchers.IO) {
            RemoteThemeMapper(model.repository).map()
        }
        scope.emit(result)
    }
}
