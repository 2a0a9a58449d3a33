/*
 * Builds the ring buffer from a stream reader adapter and the shared size divided by
 * numberOfSamples; for example, 288000 with 2 samples gives 144000.
 */
package app.pipeline

import app.media.StreamReaderAdapter
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

internal class SignatureChunkCoroutine(
    val callerContext: CoroutineContext,
    val numberOfSamples: Int,
    val bufferSize: Ref.IntRef
) {

    fun run(): RingBuffer {
        val adapter = StreamReaderAdapter(this, 1)
        // This is integer division, so a numberOfSamples of zero throws ArithmeticException, which
        // recognize turns into a failure with code 1.
        return RingBuffer(adapter, bufferSize.element / numberOfSamples)
    }
}
