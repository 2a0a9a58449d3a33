package kotlinx.flow

import kotlinx.coroutines.DisposableHandle
import kotlin.coroutines.Continuation

/**
 * On disposal, clears this handle's slot in the session buffer if the slot still holds it.
 */
class BufferSlotHandle(
    val session: SessionFlow,
    val index: Long,
    val value: Any?,
    val continuation: Continuation<*>
) : DisposableHandle {

    override fun dispose() {
        synchronized(session) {
            // Indices below headIndex are already out of the buffer, so there is nothing to clear.
            if (index >= session.headIndex) {
                // The mask assumes the buffer size is a power of two. In a buffer of 8, index 13
                // maps to slot 5.
                val buffer = session.buffer!!
                // Make sure the buffered slot did not change.
                if (buffer[index.toInt() and (buffer.size - 1)] === this) {
                    buffer.setSlot(index, ActivityCallback.emptyValue)
                    session.cleanup()
                }
            }
        }
    }
}
