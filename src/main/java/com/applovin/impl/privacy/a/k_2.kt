/*
 * Handles dialog clicks for several unrelated actions selected by an integer code, with the two
 * stored arguments cast to what each action needs. The actions open the overlay permission screen,
 * restore the database from a backup file, pass a typed number to a callback, open a URL through
 * the player service, and delete a media item. Errors in the overlay and restore paths go to the
 * crash reporter instead of being thrown.
 */
package com.applovin.impl.privacy.a

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.widget.EditText
import atradio.app.R
import com.at.MainActivity
import com.at.SettingsActivity
import com.at.player.PlayerService
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.actions.DbExecutors
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.ArrayList
import kotlin.system.exitProcess
import app.media3.FileUtils
import app.media3.MediaFileUtils
import app.actions2.Analytics
import app.actions2.CrashReporter
import app.alerts.DialogHelper
import app.dialogs.TitleData

// Click listener shared by several dialogs; [a] selects the action, [b] and [c] hold its arguments.
class k_2(
    @JvmField val a: Int,
    @JvmField val b: Any,
    @JvmField val c: Any?
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i1: Int) {
        when (a) {
            1 -> {
                val mainActivity = b as MainActivity
                val context = c as Context?
                try {
                    mainActivity.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${mainActivity.packageName}")).setFlags(0x10000000))
                } catch (e: Exception) {
                    // If the settings screen cannot be opened, a dialog with recommendations is
                    // shown when a context was supplied, and the error is reported either way.
                    context?.let {
                        val builder = AlertDialogBuilder(it, DialogHelper.DIALOG_THEME)
                        builder.setMessage(R.string.draw_overlay_prompt_on_error_recommendations)
                        builder.setPositiveButton(R.string.ok, null).show()
                    }
                    CrashReporter.report(e, false)
                }
            }
            2 -> {
                val activity = b as SettingsActivity
                val dbs = c as ArrayList<*>
                // Just the first entry of the list is used, and a null entry skips the copy and
                // leads to the failure toast.
                val db = dbs[0] as TitleData?
                var success = false
                if (db != null) {
                    try {
                        val databaseFile = File(DbExecutors.getDatabasePath(activity))
                        // The backup file named by the entry, relative to the app data directory,
                        // overwrites the database file in place.
                        FileUtils.copyStream(FileInputStream(File(File(activity.applicationInfo.dataDir), db.data)), FileOutputStream(databaseFile))
                        success = true
                    } catch (e: Exception) { CrashReporter.report(e, false) }
                }
                Analytics.logEvent("settings_restore_from_backup_success")
                if (success) {
                    // The process ends right after a successful copy, and a failed copy shows a
                    // toast instead.
                    android.os.Process.killProcess(android.os.Process.myPid())
                    exitProcess(0)
                }
                else DialogHelper.postToastRes(activity, R.string.cannot_restore_from_backup, 1)
            }
            3 -> {
                with (b as EditText) {
                    val action = c as (Any?) -> Unit
                    // Text that is empty, has non-digits or overflows an Int yields -1, so "42"
                    // gives 42, "4a" gives -1 and "99999999999" gives -1.
                    val value = (text.toString().let { if (it.isNotEmpty() && TextUtils.isDigitsOnly(it)) it.toIntOrNull() ?: -1 else -1 })

                    di.dismiss()
                    action(value)
                }
                
            }
            4 -> {
                val service = b as PlayerService
                val url = c as String
                service.apply {
                    urlDialogShown = false
                    di.dismiss()
                    // The dialog flag is reset before the URL is opened.
                    openExternal(url)
                }
            }
            5 -> MediaFileUtils.deleteMedia(b as MainActivity, c as Uri)
        }
    }
}
