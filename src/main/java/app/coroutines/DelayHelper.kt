@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlinx.coroutines.unboxState

/**
 * The job-state helpers of kotlinx.coroutines that the timeout code reads: the marker a job
 * returns while it still waits on its children, and the unwrapping of a boxed final state.
 */
object DelayHelper {
    @JvmField
    val COMPLETING_WAITING_CHILDREN: Any = kotlinx.coroutines.COMPLETING_WAITING_CHILDREN

    /** The value a finished job holds, with the library's box for incomplete states taken off. */
    @JvmStatic
    fun unboxState(state: Any?): Any? = state.unboxState()
}
