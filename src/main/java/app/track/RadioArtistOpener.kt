/*
 * Suspend block that opens a channel page from the string left in a shared Ref, turning a handle
 * or bare id into a full URL first. An empty string shows a no-results toast, and the event is
 * logged either way.
 */
package app.track

import app.actions2.Analytics
import app.alerts.DialogHelper
import app.media3.YoutubeConfig
import app.text.StringUtils
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class RadioArtistOpener(
    val ref: Ref.ObjectRef<Any?>,
    val track: Track,
    val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if ((ref.element as CharSequence).length > 0) {
            val mainActivity = BaseApplication.mainActivity
            var channelId = ref.element as String
            // Handles go straight after the base URL; bare ids need the channel path
            if (StringUtils.startsWith(channelId, "@", false)) {
                channelId = YoutubeConfig.baseUrl + "/" + channelId
            } else if (!StringUtils.startsWith(channelId, "http", false)) {
                channelId = YoutubeConfig.baseUrl +
                    YoutubeConfig.channelPath +
                    channelId
            }
            DialogHelper.openUrl(mainActivity, channelId, true, fromArtist = true)
        } else {
            DialogHelper.showToast(activity, R.string.no_results, 1)
        }
        Analytics.logEvent("go_to_artist_radio")
    }
}
