/*
 * Wraps a DbxException as the failing ResultBase, printed as Failure.
 */
package app.media3

import com.dropbox.core.DbxException

data class DropboxFailure(val exception: DbxException): ResultBase() {

	override fun toString() = "Failure(exception=$exception)"
}
