/*
 * Asks the worker for its foreground info and sets it on the wrapped future; if that request
 * throws, the future is left uncompleted.
 */
package app.worker

import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo

internal class ForegroundInfoCoroutine(
    val jobFuture: JobFuture<ForegroundInfo>,
    val worker: CoroutineWorker
) {

    suspend fun run() {
        val future = jobFuture
        val foregroundInfo = worker.getForegroundInfo()
        future.underlying.set(foregroundInfo)
    }
}
