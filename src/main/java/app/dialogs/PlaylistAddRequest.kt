/*
 * Describes one add-to-playlist choice; senders put -1 in whichever id they lack.
 */
package app.dialogs

class PlaylistAddRequest(
    val playlistTitle: String,
    val addedToNewPlaylistWithName: String,
    val playlistId: Long,
    val itemId: Long
)
