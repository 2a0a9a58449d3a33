/*
 * Suspend block that resolves a link for a podcast track on the IO dispatcher and, if one is
 * found, searches or opens it on the main thread; otherwise it shows a no-results toast.
 */
package app.track

import kotlinx.coroutines.withContext
import app.actions2.Analytics
import app.alerts.DialogHelper
import app.text.StringUtils
import atradio.app.R
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class PodcastArtistOpener(val activity: MainActivity, val track: Track) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val link: String = withContext(Dispatchers.IO, StreamUrlResolver(activity, track))
        if (!StringUtils.isBlank(link)) {
            // Opening the result must happen on the main thread
            withContext(Dispatchers.Main, ToastMessageTask(link))
        } else {
            DialogHelper.showToast(activity, R.string.no_results, 1)
        }
        // Logged whether or not a link was found.
        Analytics.logEvent("go_to_artist_podcast")
    }
}
