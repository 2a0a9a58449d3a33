/*
 * Holds a DropboxFileInfo as the successful ResultBase, printed as Success.
 */
package app.media3

import app.dropbox.DropboxFileInfo

data class SuccessResult(val result: DropboxFileInfo): ResultBase() {

	override fun toString() = "Success(result=$result)"
}
