package app.playlist

/**
 * Gives the playlist type names of [PlaylistHelper.PLAYLIST_TYPE_NAME] as a list, by type.
 */
object ListItem : () -> List<String> {
    override fun invoke(): List<String> = PlaylistHelper.PLAYLIST_TYPE_NAME.toList()
}
