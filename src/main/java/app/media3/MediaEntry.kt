/*
 * Carries a media row's column values together with its content uri.
 */
package app.media3

import android.content.ContentValues
import android.net.Uri

data class MediaEntry(
    var values: ContentValues,
    var uri: Uri
) {
    override fun toString(): String = "ContentValuesAndUri(values=$values, uri=$uri)"
}
