/*
 * Runs one task chosen by kind, with arg as its small parameter and target as the object it acts
 * on. One task registers an existing audio file with MediaStore through the main activity, and the
 * others set view visibility or request a landscape orientation. Each branch returns after its
 * work, so one call runs at most one task.
 */
package app.ui4

import android.content.ContentValues
import android.os.Build
import android.provider.MediaStore
import android.view.View
import app.actions2.CrashReporter
import app.ads.TimeHolder
import app.media3.MediaTextUtils
import app.media3.OrientationListener
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import kotlin.jvm.internal.Ref
import player.ui.OverlayPanel
import app.media3.MediaUtils
import app.util.ResultUtils
import java.io.File

/**
 * Each kind casts target to its own fixed type, so a mismatched kind and target throws
 * ClassCastException when run() is called.
 */
class DispatchRunnable(val arg: Int, val kind: Int, val target: Any) : Runnable {

    override fun run() {
            // A kind with no branch below, such as a negative value or one above 8, makes run()
            // finish without doing anything.
            when (kind) {
            0 -> {
                (target as TimeHolder).update(arg)
                 return
            }

            // Kinds 1 to 4 were AppLovin's own runnables (SDK internals with no public form); the app
            // never builds them.

            5 -> {
                val item = target as Ref.ObjectRef<String>
                val activity = BaseApplication.mainActivity
                // The insert needs the activity's contentResolver, so nothing is written while the
                // activity is missing, destroyed or finishing.
                if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                    val EMPTY_STRING = MediaTextUtils.EMPTY_STRING
                    val mime = MediaTextUtils.lastPathSegment(item.element)
                    val contentPath: String = item.element
                    val title = MediaTextUtils.toTitle(mime)
                    try {
                        val file = File(contentPath)
                        if (file.exists()) {
                            val values = ContentValues()
                            values.put(MediaStore.Audio.Media.DATA, file.absolutePath)
                            values.put(MediaStore.Audio.Media.TITLE, title)
                            values.put("_size", file.length())
                            values.put(MediaStore.Audio.AudioColumns.ARTIST, "")
                            // Only exact values match: arg 1 marks a ringtone, 2 a notification
                            // and 4 an alarm, while arg 3 or any other value leaves all three
                            // flags false.
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, arg == 1)
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, arg == 2)
                            values.put(MediaStore.Audio.Media.IS_ALARM, arg == 4)
                            values.put(MediaStore.Audio.Media.IS_MUSIC, false)
                            val uri = MediaStore.Audio.Media.getContentUriForPath(file.absolutePath)
                            activity.contentResolver.insert(uri!!, values)
                        }
                    } catch (e: Exception) {
                        // Exceptions from the file check, the null assertion or the insert are
                        // reported here and go no further.
                        CrashReporter.report(e, false)
                    }
                }
                 return
            }

            6 -> {
                val activity = target as MainActivity
                // arg is passed straight through as a View visibility value, and a view that is
                // not found is skipped.
                val gotItView = activity.findViewById<View>(R.id.psp_got_it)
                gotItView?.setVisibility(arg)
                val turnOffView = activity.findViewById<View>(R.id.psp_turn_off)
                turnOffView?.setVisibility(arg)
                 return
            }

            7 -> {
                val overlay = target as OverlayPanel
                val companion = OverlayPanel.Companion
                overlay.explanation?.setVisibility(arg)
                overlay.gotItButton?.setVisibility(arg)
                 return
            }

            8 -> {
                val listener = target as OrientationListener
                val orientation = OrientationListener.ORIENTATION_UNKNOWN
                // The rotation goes ahead only when pocketModeHandler is null and the player is
                // not visible; otherwise this branch returns.
                val isOverlayHidden = if (ResultUtils.pocketModeHandler == null) {
                    val companion = OverlayPanel.Companion
                    !MediaUtils.isPlayerVisible()
                } else {
                    false
                }
                // On API 24 and later there must also be a main activity that is not in
                // picture-in-picture mode, because isInPictureInPictureMode exists only from that
                // level.
                if (Build.VERSION.SDK_INT >= 24) {
                    if (!isOverlayHidden) {
                         return
                    }
                    val activity = BaseApplication.mainActivity
                    if (activity == null || activity.isInPictureInPictureMode) {
                         return
                    }
                } else if (!isOverlayHidden) {
                     return
                }
                val activity = BaseApplication.mainActivity
                // arg values from 255 up to 285 choose 0 (landscape), so arg 270 gives 0, while
                // arg 90 or 300 gives 8 (reverse landscape).
                val newOrientation = if (255 > arg || arg >= 286) 8 else 0
                activity?.isFullscreenRequested = true
                activity?.requestedOrientation = newOrientation
                 return
            }

            // The else branch was Material's own side-sheet runnable (private members); the app never
            // builds it.
        }
    }
}
