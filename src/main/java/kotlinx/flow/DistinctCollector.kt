package kotlinx.flow

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class DistinctCollector(
    val flag: Ref.BooleanRef,
    val downstream: FlowCollector<Any?>,
    val transform: suspend (Any?) -> Boolean
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (flag.element) {
            // Once a value has failed the check, every later value passes through unchecked.
            downstream.emit(value)
        } else {
            // Values for which transform returns true are dropped. The first false value is
            // emitted and sets the flag.
            val preserve = transform.invoke(value)
            if (!preserve) {
                flag.element = true
                downstream.emit(value)
            }
        }
    }
}
