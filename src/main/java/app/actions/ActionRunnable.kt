package app.actions

import android.app.ProgressDialog
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.appcompat.widget.AppCompatImageView
import atradio.app.R
import app.actions2.PlaybackController
import app.dialog.playlist.PlaylistImporter
import app.home.tracks.TrackListAdapter
import app.logging.DebugLog
import app.media3.OrientationListener
import app.media3.RepeatController
import app.playlist.Playlist
import app.util.AppHelpers
import com.at.BaseApplication
import com.at.lyrics.LyricsActivity
import com.at.player.PlayerService
import com.at.ui.themes.ThemeFragment
import com.bumptech.glide.Glide
import com.unity3d.ads.IUnityAdsInitializationListener
import java.util.concurrent.CountDownLatch

/** Runs one of several small actions on [target]; [typeFlag] selects which one. */
class ActionRunnable(
    @JvmField val target: Any?,
    @JvmField val typeFlag: Int
) : Runnable {

    /**
     * Each branch casts target to the type its flag expects, so a mismatched pair throws
     * ClassCastException. Any flag not listed falls to the last branch.
     */
    override fun run() {
        when (typeFlag) {
            0 -> {
                PlaybackController.playlist = target as Playlist
                val sharedState = BaseApplication.sharedState
                // The loaded flag is set before the main-handler work is started.
                BaseApplication.playlistLoaded = true
                sharedState.runOnMainHandler()
            }

            1 -> {
                val activity = target as LyricsActivity
                val systemService = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The text stays empty when there is no clip. Only the first clip item is read,
                // coerced to text.
                var sharedValue = ""
                if (systemService.hasPrimaryClip() && systemService.primaryClip != null) {
                    sharedValue = systemService.primaryClip!!.getItemAt(0).coerceToText(activity).toString()
                }
                AppHelpers.importLyrics(
                    activity,
                    activity.lyricsInfo,
                    sharedValue
                )
            }

            2 -> {
                val importer = target as PlaylistImporter
                val context = importer.context
                // The dialog is indeterminate and cannot be cancelled. It is kept on the importer.
                importer.progressDialog = ProgressDialog.show(
                    context, "",
                    context.getString(R.string.importing), true, false
                )
            }

            // Same load chain as flag 6, applied to an AppCompatImageView.
            3 -> {
                val imageView = target as AppCompatImageView
                Glide.with(imageView)
                    .load(R.drawable.art3)
                    .dontAnimate().centerCrop()
                    .placeholder(R.drawable.art3)
                    .into(imageView)
            }

            4 -> (target as TrackListAdapter).notifyDataSetChanged()
            5 -> (target as PopupMenu).show()
            6 -> {
                val imageView = target as ImageView
                Glide.with(imageView)
                    .load(R.drawable.art3)
                    .dontAnimate().centerCrop()
                    .placeholder(R.drawable.art3)
                    .into(imageView)
            }

            7 -> {
                val themeFragment = target as ThemeFragment
                val mainActivity = BaseApplication.mainActivity
                if (mainActivity != null && !mainActivity.isDestroyed && !mainActivity.isFinishing) {
                    // From API 28 the activity is recreated directly. Older versions post the
                    // recreation on the main looper instead.
                    if (Build.VERSION.SDK_INT >= 28) {
                        mainActivity.recreate()
                    } else {
                        Handler(mainActivity.mainLooper).post { mainActivity.recreate() }
                    }
                }
                // The fragment's activity is finished only if it is not already destroyed or
                // finishing.
                val activity = themeFragment.activity
                if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                    activity.finish()
                }
            }

            8 -> {
                val listener = target as RepeatController
                // The value is read on every run, so a change takes effect on the next scheduled
                // tick.
                val value = RepeatController.repeatingSince
                val service = PlayerService.instance
                if (service != null) {
                    service.runOnMainThread(com.applovin.exoplayer2.b.a0_2(service, value, 3))
                }
                // reschedules itself while the handler is set
                listener.handler?.postDelayed(
                    ActionRunnable(listener, 8),
                    listener.startTime
                )
            }

            9 -> {
                target as OrientationListener
                val mainActivity = BaseApplication.mainActivity
                if (mainActivity != null && mainActivity.isFullscreenRequested) {
                    DebugLog.log("requestPortrait: \n            initiatedByUser = false\n            ")
                    // 1 is the portrait orientation constant. It is applied only while the main
                    // activity reports landscape mode.
                    mainActivity.requestedOrientation = 1
                }
            }

            // Flags 10, 11, 13, 14 and 16 to 27 were the merged libraries' own runnables (datatransport
            // work initializer, Material carousel and back handling, Firebase installations,
            // IronSource, OneSignal, Unity Ads internals); the app never posts them.
            // Counts the latch down once, releasing waiting threads when the count reaches zero.
            15 -> with(target as CountDownLatch) {
                countDown()
            }

            else -> (target as IUnityAdsInitializationListener).onInitializationComplete()
        }
    }
}
