package app.lyrics

/**
 * The lyrics web view's context item callback until the activity sets its own: does nothing.
 */
object DefaultCallback : () -> Unit {
    override fun invoke() {}
}
