package app.actions2

/**
 * What covers the main screen right now. While the search field or a dialog shows, or a message
 * covers the screen, the keyboard and the drawer leave the player sheet where it is.
 */
object MainActivityMessage {
    @JvmField
    var isSearchVisible = false
    @JvmField
    var isDialogVisible = false
    @JvmField
    var isVisible = false
}
