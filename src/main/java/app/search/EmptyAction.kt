package app.search

/**
 * No-op action.
 */
object EmptyAction : () -> Unit {
    /** Intentionally empty invocation. */
    override fun invoke() {}
}
