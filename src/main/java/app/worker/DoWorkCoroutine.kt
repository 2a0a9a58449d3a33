/*
 * Runs the worker's doWork and completes its future with the result, or with any throwable,
 * including cancellation.
 */
package app.worker

import androidx.work.CoroutineWorker

internal class DoWorkCoroutine(val worker: CoroutineWorker) {

    suspend fun run() {
        try {
            worker.future.set(worker.doWork())
        } catch (e: Throwable) {
            worker.future.setException(e)
        }
    }
}
