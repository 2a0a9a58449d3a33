package app.util

import android.database.sqlite.SQLiteDatabaseLockedException
import android.database.sqlite.SQLiteException
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.actions2.ActionClickListener
import app.actions2.CrashReporter
import app.actions2.MainActivityTask
import app.media3.MediaUtils
import atradio.app.R
import com.at.BaseApplication
import com.at.player.PlayerService

/**
 * Fragment and handler helpers, and the state of the main activity's pocket mode: a dimmed
 * screen with an unlock panel whose handle is slid into the exit, next or play/pause zone.
 */
object ResultUtils {

    /** Wait before the pocket mode dims the screen, in ms. */
    private const val DIM_DELAY_MS = 5000L

    /** Set while the pocket mode is on; its tasks dim the screen. */
    @JvmField
    var pocketModeHandler: Handler? = null

    /** The unlock handle is in the exit zone. */
    @JvmField
    var exitActive = false

    /** The unlock handle is in the next-track zone. */
    @JvmField
    var nextActive = false

    /** The unlock handle is in the play/pause zone. */
    @JvmField
    var playActive = false

    /**
     * Shows the fragment on the activity: a dialog fragment as a dialog, any other fragment over
     * the activity's content, with back navigation. Nothing happens without a live activity.
     */
    @JvmStatic
    fun showDialog(fragment: Fragment, activity: FragmentActivity?, tag: String) {
        if (activity == null || !MediaUtils.isContextAlive(activity)) return
        val manager = activity.supportFragmentManager
        if (manager.isStateSaved) return
        try {
            if (fragment is DialogFragment) {
                fragment.show(manager, tag)
            } else {
                manager.beginTransaction().add(android.R.id.content, fragment, tag).addToBackStack(tag).commit()
            }
        } catch (e: IllegalStateException) {
            CrashReporter.report(e, false)
        }
    }

    /** Drops every pending task and message of the handler. */
    @JvmStatic
    fun clearCallbacks(handler: Handler) {
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * A database that is locked by another connection is given a moment before the caller opens
     * it again; any other failure is thrown on.
     */
    @JvmStatic
    fun handleError(e: SQLiteException) {
        if (e !is SQLiteDatabaseLockedException) throw e
        SystemClock.sleep(100)
    }

    /** Lets a single-line text scroll as a marquee. */
    @JvmStatic
    fun prepareTextView(textView: TextView) {
        textView.ellipsize = TextUtils.TruncateAt.MARQUEE
        textView.isSelected = true
    }

    /**
     * Turns the pocket mode on: the pocket cover and its unlock panel show, and with dim set the
     * screen dims a moment later.
     */
    @JvmStatic
    fun startPocketMode(dim: Boolean) {
        val activity = BaseApplication.mainActivity ?: return
        if (!MediaUtils.isContextAlive(activity)) return
        activity.findViewById<View>(R.id.pp_power_saver_pip_base)?.visibility = View.VISIBLE
        activity.findViewById<View>(R.id.unlock_panel)?.visibility = View.VISIBLE
        pocketModeHandler?.let { clearCallbacks(it) }
        val handler = Handler(Looper.getMainLooper())
        pocketModeHandler = handler
        if (dim) handler.postDelayed(MainActivityTask(activity, 14), DIM_DELAY_MS)
    }

    /** Hides the zone captions before another zone is highlighted. */
    @JvmStatic
    fun resetZones() {
        val activity = BaseApplication.mainActivity ?: return
        activity.findViewById<View>(R.id.exitCaption)?.visibility = View.INVISIBLE
        activity.findViewById<View>(R.id.playerCaption)?.visibility = View.INVISIBLE
    }

    /** Gives the unlock panel its plain background again. */
    @JvmStatic
    fun hideHighlight() {
        BaseApplication.mainActivity?.findViewById<View>(R.id.unlock_panel)?.setBackgroundColor(0)
    }

    /** Leaves the pocket mode, as its exit button does. */
    @JvmStatic
    fun runExitAction() {
        ActionClickListener(8).onClick(null)
    }

    @JvmStatic
    fun togglePlayback() {
        PlayerService.instance?.togglePlayback()
    }
}
