/*
 * Suspend block that loads an episode link through EpisodeInfoLoader on the IO dispatcher. If the
 * link is not blank, it posts a type-0 DeferredAction to the activity's main handler to search or
 * open it; a blank link shows a no-results toast.
 */
package app.track

import kotlinx.coroutines.withContext
import app.actions2.Analytics
import app.alerts.DialogHelper
import app.feed2.EpisodeInfoLoader
import app.text.StringUtils
import atradio.app.R
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class SpreakerArtistOpener(val activity: MainActivity, val track: Track) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val link: String = withContext(Dispatchers.IO, EpisodeInfoLoader(activity, track))
        if (!StringUtils.isBlank(link)) {
            activity.mainHandler.post(DeferredAction(link, 0))
        } else {
            DialogHelper.showToast(activity, R.string.no_results, 1)
        }
        Analytics.logEvent("go_to_artist_spreaker")
    }
}
