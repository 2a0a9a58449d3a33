@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.coroutines

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlin.coroutines.Continuation

/**
 * The coroutine a timed block runs in: when the scheduled timeout runs it, the coroutine is
 * cancelled with a [TimeoutCancellationException] that names this coroutine, after [time] ms.
 */
class ViewVisibility(
    @JvmField val time: Long,
    uCont: Continuation<Any?>
) : ScopeCoroutine<Any?>(uCont.context, uCont), Runnable {

    override fun run() {
        cancelCoroutine(TimeoutCancellationException("Timed out waiting for $time ms", this))
    }
}
