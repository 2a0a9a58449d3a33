/*
 * Emits the repository's current themes value into the given LiveData scope once, without loading
 * anything.
 */
package app.themes

import androidx.lifecycle.LiveDataScope
import com.at.ui.themes.ThemeViewModel

class ThemeCollector(
    private val model: ThemeViewModel
) {
    suspend fun collect(scope: LiveDataScope<Any?>) {
        scope.emit(model.repository.themes)
    }
}
