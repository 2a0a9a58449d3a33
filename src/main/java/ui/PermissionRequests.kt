package ui

/**
 * What runs once a storage permission asked for from a page is granted.
 */
object PermissionRequests {

    /**
     * For the local files tab: nothing more. When access is already granted the caller opens the
     * page itself; after a grant the user opens the tab again.
     */
    val localFiles: (() -> Any?)? = null
}
