package kotlinx.flow

import collectors.TransformCollector
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Kind 0 skips values while [transform] returns true; any other kind hands collection to [TransformCollector].
 */
class TransformFlow(
    val flow: Flow<Any?>,
    val transform: suspend (Any?) -> Boolean,
    val kind: Int
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Any kind other than 0 hands mode 2 to TransformCollector.
        when (kind) {
            0 -> {
                // A new flag for each collect call, so every collection starts out skipping.
                val flag = Ref.BooleanRef()
                flow.collect(DistinctCollector(flag, collector, transform))
            }
            else -> flow.collect(TransformCollector(2, collector, transform))
        }
    }
}
