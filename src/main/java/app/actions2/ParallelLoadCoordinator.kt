/*
 * Shows the overlay, then suspends until the ad flag is reset, either after one second or earlier
 * once activity.rootLayout becomes null. Two Main-thread coroutines race: a timer resets the flag
 * after 1000 ms, while a poller checks every 200 ms. If the poller finds no root layout, it
 * cancels the timer and resets the flag at once.
 */
package app.actions2

import app.media3.MediaUtils
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ParallelLoadCoordinator(private val activity: MainActivity) {
    suspend operator fun invoke(scope2: CoroutineScope) {
        MediaUtils.showOverlay()
        val scope = scope2
        val dispatcher = Dispatchers.Main
        val adTimeout = scope.launch(dispatcher) {
            delay(1000)
            activity.resetAdFlag()
        }

        // Waits while the root layout is still attached; resets early once it is gone
        val intersect = scope.launch(dispatcher) {
            while (MainActivity.isCreated && activity.rootLayout != null) {
                delay(200)
            }
            if (activity.rootLayout == null) {
                adTimeout.cancel(null)
                activity.resetAdFlag()
            }
        }

        adTimeout.join()

        intersect.cancel(null)
    }
}
