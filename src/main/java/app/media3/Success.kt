/*
 * Successful result variant that carries a list, inside a hierarchy rooted at `FailureBase`.
 * Equality comes from `result`.
 */
package app.media3

data class Success (val result: List<Any>) : FailureBase()
