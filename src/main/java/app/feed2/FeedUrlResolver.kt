package app.feed2

import android.content.Context
import app.common.AppUtils
import app.themes.ServiceLocator

/**
 * Returns the first "feedUrl" value in the response, or an empty string when nothing is found.
 */
suspend fun FeedUrlResolver(context: Context, query: String): String {
    val searchResponseString = ServiceLocator.networkHelper().fetchInternal(context, query, false, null)

    var feedUrl = ""

    if (searchResponseString.length > 0) {
        AppUtils.parseJsonList(searchResponseString, "feedUrl").also {
            if (it.isNotEmpty()) {
                feedUrl = it[0].description
            }
        }
    }

    return feedUrl
}
