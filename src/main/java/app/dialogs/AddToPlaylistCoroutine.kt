/*
 * Passes the suspending callback a request that holds only the title, as a new-playlist name, with
 * both ids -1.
 */
package app.dialogs

suspend fun AddToPlaylistCoroutine(dialog: suspend (PlaylistAddRequest) -> Unit, title: String) {
    dialog(
        PlaylistAddRequest("", title, -1, -1)
    )
}
