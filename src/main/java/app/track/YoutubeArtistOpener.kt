/*
 * Suspend block that takes a provider id from a shared Ref. When the id is non-empty and the main
 * activity is alive, it launches ProviderChannelLoader with the id and track title on the IO
 * dispatcher; an empty id shows a no-results toast.
 */
package app.track

import kotlinx.coroutines.launch
import app.actions2.Analytics
import app.alerts.DialogHelper
import app.search.ProviderChannelLoader
import app.util.AppHelpers
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class YoutubeArtistOpener(
    val ref: Ref.ObjectRef<Any?>,
    val track: Track,
    val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if ((ref.element as CharSequence).length > 0) {
            val providerId = ref.element as String
            val title = track.title
            val mainActivity = BaseApplication.mainActivity
            // A null, finishing or destroyed main activity skips the load without any toast, yet
            // the event below is still logged.
            if (mainActivity != null && !mainActivity.isDestroyed && !mainActivity.isFinishing) {
                AppHelpers.getLifecycleScope(mainActivity).launch(Dispatchers.IO, block = ProviderChannelLoader(mainActivity, providerId, title))
            }
        } else {
            DialogHelper.showToast(activity, R.string.no_results, 1)
        }
        Analytics.logEvent("go_to_artist_youtube")
    }
}
