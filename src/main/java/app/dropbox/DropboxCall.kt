package app.dropbox

/** One call to the Dropbox API that asks for an OAuth token. */
interface DropboxCall
