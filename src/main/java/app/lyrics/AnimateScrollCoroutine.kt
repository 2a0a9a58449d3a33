/*
 * Animates scrollState to the pixel offset held in indexState, read at call time so the latest
 * value is used.
 */
package app.lyrics

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * Scrolls [scrollState] to the position held in [indexState].
 */
class AnimateScrollCoroutine(
    private val scrollState: ScrollState,
    private val indexState: State<Int>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scrollState.animateScrollTo(indexState.value)
    }
}
