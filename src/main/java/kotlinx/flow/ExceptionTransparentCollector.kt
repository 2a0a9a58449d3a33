/*
 * Forwards each value to the wrapped collector. If that collector throws, it stores the exception
 * in the shared reference before letting it propagate, so holders of the reference can see it.
 */
package kotlinx.flow

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Records any exception thrown while emitting before rethrowing it.
 */
class ExceptionTransparentCollector(
    val upstream: FlowCollector<Any?>,
    val exceptionRef: Ref.ObjectRef<Throwable>
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        try {
            upstream.emit(value)
        } catch (e: Throwable) {
            exceptionRef.element = e
            throw e
        }
    }
}
