package app.util

/** Errors for states a reader can't be in. */
object Failures {

    /** An AssertionError with [message], caused by [cause], for the caller to throw. */
    @JvmStatic
    fun wrap(message: String, cause: Throwable): AssertionError = AssertionError(message, cause)
}
