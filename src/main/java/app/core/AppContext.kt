package app.core

import android.content.Context
import android.media.AudioRecord
import app.alerts.QueueEntry
import app.player.PlayerControls
import com.at.BaseApplication
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Global state reachable from anywhere in the app without passing a context: the running
 * application, and a few values shared by the player service, the player window and the
 * recognizer.
 */
object AppContext {

    /**
     * The running application. BaseApplication sets it when it is created, so it is null only
     * before the app has started.
     */
    @JvmField
    var context: BaseApplication? = null

    /** The running application; the same object as [context]. */
    var instance: BaseApplication?
        get() = context
        set(value) {
            context = value
        }

    /** The running application; the same object as [context]. */
    val application: BaseApplication? get() = context

    /** The running application; the same object as [context]. */
    val app: BaseApplication? get() = context

    /** The running application; the same object as [context]. */
    val appContext: Context? get() = context

    /** The running application; the same object as [context]. */
    val applicationContext: Context? get() = context

    /** The running application; the same object as [context]. */
    val currentContext: BaseApplication? get() = context

    /** The running application; the same object as [context]. */
    val current: Context? get() = context

    /**
     * Settings text loaded by AppConfigLoader; null until a load was tried, "" when it failed.
     */
    @JvmField
    var cachedSetting: String? = null

    /** Height of the status bar in px, measured once from the window insets; 0 until then. */
    @JvmField
    var statusBarHeight = 0

    /**
     * Time the player service started its player, in ms. -1 before it starts and after it is
     * destroyed, and then the service gets bound again.
     */
    @JvmField
    var serviceStartTime = -1L

    /** Time of the last playback command, in ms; -1 while no player service exists. */
    @JvmField
    var lastCommandTime = -1L

    /**
     * Time of the last startup check, in ms. -1 means no check is pending, so the next one
     * refreshes the main screen and binds the player service.
     */
    @JvmField
    var lastCheck = -1L

    /** Wait before the next startup check, in ms; -1 means none is pending. */
    @JvmField
    var interval = -1L

    /** End of the window in which touches on the floating player count as a drag, in ms. */
    @JvmField
    var touchUntilMillis = 0L

    /** The recorder of the current recognition; released before a new one is made. */
    @JvmField
    var audioRecord: AudioRecord? = null

    /** The recording loop keeps reading audio while this is true. */
    @Volatile
    @JvmField
    var isRecording = false

    /**
     * Turns an adapter position into an index of the adapter's data list: the number of rows
     * before it that show a list entry (view type 1 for tracks and default playlists, 7 for the
     * other playlists), so header, ad, feed and progress rows are skipped. For example, rows
     * [0, 6, 1, 3, 1] give index 1 at position 4.
     */
    fun toPlaylistIndex(pos: Int, items: List<QueueEntry>): Int {
        var index = 0
        for (i in 0 until minOf(pos, items.size)) {
            val type = items[i].viewType
            if (type == 1 || type == 7) index++
        }
        return index
    }

    /**
     * Makes sure the player service is bound before a playback command is sent to it.
     */
    fun preparePlayback() {
        lastCommandTime = System.currentTimeMillis()
        context?.let { PlayerControls.bindPlayerService(it) }
    }

    /**
     * Parses an RSS pubDate such as "Tue, 10 Jun 2003 04:00:00 GMT" or with a "+0200" zone, and
     * gives the time in ms. A date that does not parse gives the current time.
     */
    fun parseRssDate(date: String): Long {
        return try {
            SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(date.trim())?.time
                ?: System.currentTimeMillis()
        } catch (e: ParseException) {
            System.currentTimeMillis()
        }
    }
}
