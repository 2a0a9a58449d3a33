package app.actions2

import android.os.Build
import android.os.Bundle
import com.at.BaseApplication
import kotlinx.coroutines.launch

/**
 * Sends the app's analytics events to Firebase Analytics, and answers which platform features
 * this device has. Also holds a few flags shared across the app.
 */
object Analytics {

    /** Cleared while a scroll to the playing track is scheduled, so it is not tracked. */
    @JvmField
    var trackingEnabled = true

    /** Set once the hidden search query was entered. */
    @JvmField
    var hiddenQueryMatched = false

    /** Set when the database has been opened. */
    @JvmField
    var isDatabaseOpen = false

    /** Cleared when the screen turns on or the user unlocks the device. */
    @JvmField
    var disableFlag1 = false

    /**
     * Logs the event with the given name. Each row of params is a name and a value; rows with
     * fewer than two entries are skipped. Nothing is sent before the application has set up
     * BaseApplication.analytics.
     */
    fun logEvent(name: String, params: Array<Array<String>> = emptyArray()) {
        val bundle = Bundle()
        for (pair in params) {
            if (pair.size >= 2) {
                bundle.putString(pair[0], pair[1])
            }
        }
        BaseApplication.analytics?.logEvent(name, bundle)
    }

    /** Picture-in-picture mode exists (API 24). */
    fun isEnabled(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /** PictureInPictureParams and setPictureInPictureParams exist (API 26). */
    fun supportsPictureInPictureParams(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /** The media store has the primary volume and the trashed and pending columns (API 30). */
    fun useModernMediaStore(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /** AudioRecord.Builder exists (API 23). */
    fun isRecordingSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /** The notification uses the platform media style (API 21). */
    fun isMediaStyleEnabled(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    /** Battery optimisation exists, so the app may ask to be left out of it (API 23). */
    fun shouldRequestBatteryExemption(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * Starts [block] in [scope] on [context]. [start] 0 is the default start and [mask] the
     * defaults mask the menu's calls carry; neither changes the start.
     */
    fun launch(scope: kotlinx.coroutines.CoroutineScope, context: kotlin.coroutines.CoroutineContext, start: Int,
               block: suspend kotlinx.coroutines.CoroutineScope.() -> Unit, mask: Int): kotlinx.coroutines.Job =
        scope.launch(context, block = block)
}
