package app.view.tree

import android.view.ViewGroup
import app.collections.ChildIterator
import java.io.BufferedReader
import kotlin.sequences.SequenceScope

/**
 * A sequence over [source]; [kind] tells how [source] is read:
 * 0 the children of a view group, 1 an iterable, 2 the lines of a reader,
 * 3 a sequence builder block, anything else an iterator used as it is.
 */
class ViewIterable<T>(
    val source: Any,
    val kind: Int,
) : Sequence<T> {

    /**
     * Reading lines from a reader is kind 2.
     */
    constructor(source: BufferedReader) : this(source, 2)

    @Suppress("UNCHECKED_CAST")
    override fun iterator(): Iterator<T> {
        return when (this.kind) {
            0 -> ChildIterator(this.source as ViewGroup, 1) as Iterator<T>
            1 -> (this.source as Iterable<T>).iterator()
            2 -> (this.source as BufferedReader).lineSequence().iterator() as Iterator<T>
            // Kind 3 runs the block afresh on each iterator() call. Kind 2 builds a new line
            // sequence each call, so a second pass continues from the reader's current position.
            3 -> kotlin.sequences.iterator(this.source as suspend SequenceScope<T>.() -> Unit)
            else -> this.source as Iterator<T>
        }
    }
}
