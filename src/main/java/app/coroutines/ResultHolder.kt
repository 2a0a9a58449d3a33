package app.coroutines

/** A coroutine state that ended with [cause]; [handled] tells whether the failure was dealt with. */
class ResultHolder(@JvmField val cause: Throwable, handled: Boolean = false) {
    @JvmField var handled: Boolean = handled
}
