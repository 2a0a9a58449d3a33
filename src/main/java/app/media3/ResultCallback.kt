package app.media3

/**
 * Receives the list a playlist import produced (the playlists found or the ones the user picked).
 */
interface ResultCallback {
    fun onResult(list: List<*>)
}
