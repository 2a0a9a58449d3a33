package app.browse

/** The row actions and menus name the folder tab adapter, which holds the browser's state, so. */
typealias BrowserViewModel = FolderTabAdapter
