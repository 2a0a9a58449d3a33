/*
 * Holds the parts of a streaming recognition session and tears that session down: finalize clears
 * the session's running flag and guard counters, resets the guard, then shuts down its executor.
 */
package app.pipeline

import app.config.RingBufferConfig
import app.filter.ChannelFilter
import app.recognition.RecognitionMapper
import app.util.AppUtils
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import jalvito.match.Catalog
import jalvito.match.StreamingSessionHolder

class RingBufferProcessor(
    catalog: Catalog,
    val ringBuffer: RingBuffer,
    private val state: StreamSession,
    private val config: RingBufferConfig,
    private val onData: RecognitionMapper,
    private val onEnd: ChannelFilter,
    private val onError: ChannelFilter
) : StreamingSessionHolder {

    companion object

    private val dispatcher: BrowserItem = AppUtils
    /**
     * There is no replay and one buffer slot; once the slot is full, new emissions are dropped
     * instead of suspending the emitter.
     */
    private val results = MutableSharedFlow<Any>(0, 1, BufferOverflow.DROP_LATEST)

    fun finalize() {
        state.apply {
            // All teardown steps run under the guard lock, so threads synchronizing on it see the
            // stop and the zeroed counters together; the inner synchronized block on the same
            // object re-enters without blocking.
            synchronized(guard) {
                running.set(false)
                synchronized(guard) {
                    guard.elapsed = 0L
                    guard.value.set(0L)
                }
                guard.reset()
                executor.shutdownNow()
            }
        }
    }
}
