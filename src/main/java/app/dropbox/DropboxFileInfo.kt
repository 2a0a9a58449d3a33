package app.dropbox

import com.dropbox.core.v2.files.ListFolderResult

/** One page of a Dropbox folder listing: its entries, the cursor and whether more follow. */
typealias DropboxFileInfo = ListFolderResult
