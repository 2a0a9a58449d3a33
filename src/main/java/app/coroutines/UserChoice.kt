package app.coroutines

import kotlinx.coroutines.DisposableHandle

/**
 * A completion handler; [kind] 0 disposes [target], a [DisposableHandle], once the job it is
 * installed on completes (so a pending timeout is dropped with its coroutine).
 */
class UserChoice(private val target: Any?, private val kind: Int) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        when (kind) {
            0 -> (target as DisposableHandle).dispose()
        }
    }
}
