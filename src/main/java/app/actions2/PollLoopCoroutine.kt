/*
 * Runs BaseApplication's startup tasks once per second for as long as the given scope stays
 * active.
 */
package app.actions2

import com.at.BaseApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun pollLoopCoroutine(scope: CoroutineScope, application: BaseApplication) {
    while (scope.isActive) {
        // Waiting first means the first run comes one second in, and cancellation during the delay
        // ends the loop.
        delay(1_000L)
        BaseApplication.runStartupTasks(application)
    }
}
