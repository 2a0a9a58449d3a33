/*
 * Wraps a DbxException as a FailureBase, printed in Failure form.
 */
package app.media3

import com.dropbox.core.DbxException

data class DropboxErrorFailure(val exception: DbxException): FailureBase() {

	override fun toString() = "Failure(exception=$exception)"
}
