package app.media3

/**
 * Receives the list a loader or a picker produced.
 */
interface ResultCallback {
    fun onResult(list: List<*>)
}
