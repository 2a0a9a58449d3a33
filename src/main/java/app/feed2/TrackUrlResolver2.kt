/*
 * Fetches the query URL and returns the trackViewUrl of the first parsed JSON entry, or "" when
 * the response or the parsed list is empty.
 */
package app.feed2

import android.content.Context
import app.common.AppUtils
import app.themes.ServiceLocator

suspend fun TrackUrlResolver2(context: Context, query: String): String {
    val searchResponseString = ServiceLocator.networkHelper().fetchInternal(context, query, false, null)

    var trackViewUrl = ""

    if (searchResponseString.length > 0) {
        AppUtils.parseJsonList(searchResponseString, "trackViewUrl").also {
            if (it.isNotEmpty()) {
                trackViewUrl = it[0].description
            }
        }
    }

    return trackViewUrl
}
