/*
 * Handles clicks on settings rows, and the action number given at construction decides what each
 * click does. Branches toggle settings, request overlay permission, and open external or in-app
 * pages. Others export the database as a shareable backup file, list saved backups for restoring,
 * or build a language picker. The language and restore branches pass the user's choice to
 * SettingsChangeHandler with actions 0 and 1. Several branches catch failures and report them to
 * CrashReporter instead of letting them propagate.
 */
package app.actions2

import android.content.Intent
import android.net.Uri
import android.text.format.DateFormat
import android.view.View
import android.widget.Toast
import app.actions.DbExecutors
import app.alerts.DialogHelper
import app.core.AppContext
import app.dialogs.RestoreBackupDialogFragment
import app.dialogs.TitleData
import app.media3.FileUtils
import app.media3.LocaleUtils
import app.media3.MediaUtils
import app.media3.TitleComparator
import app.media3.YoutubeConfig
import app.media3.showClearHistoryDialog
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.track.MultiKeyComparator
import app.common.AppUtils
import app.util.ResultUtils
import app.text.TextCase
import atradio.app.R
import com.at.BaseApplication
import com.at.SettingsActivity
import com.at.components.options.Options
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Collections
import java.util.Date
import java.util.Locale

/**
 * Some pairs of action values run the same code: 2 and 3, 4 and 5, 11 and 20, 21 and 22, and 23
 * and 24. Value 26 and every unmatched value also share one branch.
 */
class SettingsClickListener(private val activity: SettingsActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // Options.size is the preselected index in the single-choice list, so it should be
                // a valid index into sizeOptions, or -1 for no selection.
                val size = Options.size
                val listDialog = AlertDialogBuilder(activity, DialogHelper.DIALOG_THEME)
                listDialog.setTitle(R.string.popupPlayerSize)
                // Every sizeOptions entry is cast to CharSequence, and an entry of another type
                // throws ClassCastException.
                val sizeItems = (activity.sizeOptions as ArrayList<*>).map { it as CharSequence }.toTypedArray()
                val onSizeSelected = com.applovin.impl.mediation.debugger.c_2(activity, 3)
                listDialog.setSingleChoiceItems(sizeItems, size, onSizeSelected)
                // Picking an item goes to the listener built above, and the OK button only
                // dismisses the dialog.
                listDialog.setPositiveButton(R.string.ok, null).show()
            }
            1 -> {
                // The flag is flipped before the refresh and the log, so both see the new value.
                // For example, false becomes true and the event logged is
                // settings_pocket_screentrue.
                Options.pocketScreen = !Options.pocketScreen
                activity.refreshSettingViews()
                Analytics.logEvent("settings_pocket_screen" + if (Options.pocketScreen) "true" else "false")
            }
            2 -> activity.togglePocketScreen()
            3 -> activity.togglePocketScreen()
            4 -> {
                // Overlay permission is requested only while Options.pip is set; otherwise the
                // click does nothing.
                if (Options.pip) {
                    activity.requestOverlayPermission(
                        R.string.draw_overlay_prompt_for_lock_screen,
                        R.string.cannot_use_advanced_lock_screen_please_enable_overlay_first
                    )
                }
            }
            5 -> {
                if (Options.pip) {
                    activity.requestOverlayPermission(
                        R.string.draw_overlay_prompt_for_lock_screen,
                        R.string.cannot_use_advanced_lock_screen_please_enable_overlay_first
                    )
                }
            }
            6 -> {
                Analytics.logEvent("settings_download_last_fm_client")
                // If no activity can handle the view intent, the exception is swallowed and the
                // click silently does nothing.
                try {
                    val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.scrobbler")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivity(intent)
                } catch (ignored: Exception) {
                }
            }
            7 -> {
                // The labelled run block lets a failed file creation leave the export early while
                // still reaching the analytics call after it.
                run export@{
                    try {
                        // The database file is copied into a fixed backup file under the app's
                        // files directory, and FileOutputStream overwrites any earlier contents.
                        // That file is then attached to a send intent.
                        val backup = File(activity.filesDir.toString() + "/share/backup.atp")
                        val db = File(DbExecutors.getDatabasePath(activity))
                        // A missing backup file is created first. If creation fails, an error is
                        // shown and nothing is shared.
                        if (!backup.exists()) if (!FileUtils.createFileIfMissing(backup)) {
                            DialogHelper.showError()
                            return@export
                        }
                        FileUtils.copyStream(FileInputStream(db), FileOutputStream(backup))
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.type = "vnd.android.cursor.dir/email"
                        MediaUtils.attachFile(activity, intent, backup)
                        intent.putExtra(Intent.EXTRA_SUBJECT, "${activity.getString(R.string.application_title)}: ${activity.getString(R.string.backup)}")
                        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.open_backup_file_explanation))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)))
                    } catch (e: Exception) {
                        // An exception anywhere in copying or sharing ends the export and is
                        // reported.
                        CrashReporter.report(e, false)
                    }
                }
                Analytics.logEvent("settings_export_backup")
            }
            8 -> {
                // The current locale's display language, with its first letter capitalised, labels
                // the system option.
                var defaultDev = TextCase.capitalizeFirst(Locale.getDefault().displayLanguage)
                // Both sides read the default locale, so this is always false
                val showNativeNames = Locale.getDefault().language != Locale.getDefault().language
                if (showNativeNames) {
                    val app = AppContext.application
                    val nativeName: String? = if (app != null) {
                        val locale = app.appScope.value as Locale
                        AppContext.application?.let { locale.getDisplayLanguage(it.appScope.value as Locale) } ?: ""
                    } else {
                        null
                    }
                    defaultDev = "$defaultDev ($nativeName)"
                }
                val dev = ArrayList<TitleData>()
                // Each language code becomes a TitleData titled with its display name and carrying
                // the code itself.
                for (c in LocaleUtils.languageCodes.value) {
                    var name = LocaleUtils.getLanguageDisplayName(c)
                    if (showNativeNames) {
                        val locale = Locale(c)
                        val app = AppContext.application
                        val nativeName = (if (app != null) locale.getDisplayLanguage(app.appScope.value as Locale) else null) ?: ""
                        name = "$name ($nativeName)"
                    }
                    dev.add(TitleData(name, c))
                }
                if (dev.size > 0) {
                    // Sorting happens before the system entry is inserted at index 0, so that
                    // entry stays first whatever the sort order.
                    dev.sortWith(MultiKeyComparator(TitleComparator.ORDER_A, 3))
                }
                val systemItem = activity.getString(R.string.system_language) + ": " + defaultDev
                // The system entry carries an empty code and is never sorted.
                dev.add(0, TitleData(systemItem, ""))
                if (dev.isEmpty()) {
                    DialogHelper.postToastRes(activity, R.string.invalid_response, Toast.LENGTH_SHORT)
                } else {
                    // Builds the searchable language picker with a title and a search hint. The
                    // selection is passed to SettingsChangeHandler with action 0.
                    val theme = AppUtils.createPlaylistData(dev, activity.getString(R.string.choose_your_language), activity.getString(R.string.search_languages_c_search_for_languages_by_names), false, SettingsChangeHandler(activity, 0))
                    ResultUtils.showDialog(theme, activity, "")
                }
            }
            9 -> {
                // Collects backups from the app's data directory, taking only regular files whose
                // names end in _atplayer.db.
                val dev = ArrayList<TitleData>()
                try {
                    val dir = File(activity.applicationInfo.dataDir)
                    // A missing directory is created. listFiles can still return null, and then
                    // the list stays empty.
                    if (dir.exists() || dir.mkdir()) {
                        val files = dir.listFiles()
                        val items: MutableList<String> = ArrayList()
                        if (files != null) {
                            for (file in files) {
                                if (!file.isDirectory && file.name.endsWith("_atplayer.db")) items.add(file.name)
                            }
                            // Names are sorted in reverse case-insensitive order, so b_atplayer.db
                            // comes before A_atplayer.db.
                            items.sortWith(Collections.reverseOrder(String.CASE_INSENSITIVE_ORDER))
                            for (filename in items) {
                                val dbFile = File(dir, filename)
                                // Each entry is titled with the file's last-modified date in the
                                // user's date format and keeps the file name as its value.
                                val date = DateFormat.getDateFormat(activity).format(Date(dbFile.lastModified()))
                                dev.add(TitleData(date, filename))
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A failure part-way keeps whatever entries were already collected and is
                    // reported.
                    CrashReporter.report(e, false)
                }
                if (dev.isEmpty()) {
                    // With no backups, a long toast says the restore cannot be done.
                    DialogHelper.postToastRes(activity, R.string.cannot_restore_from_backup, Toast.LENGTH_LONG)
                } else {
                    val callback = SettingsChangeHandler(activity, 1)
                    val dialog = RestoreBackupDialogFragment()
                    // The items and the callback reach the dialog through static fields on
                    // RestoreBackupDialogFragment, so they must be set before the dialog is shown.
                    RestoreBackupDialogFragment.items = dev
                    RestoreBackupDialogFragment.restoreCallback = callback
                    val titles = ArrayList<String>()
                    for (item in dev) {
                        titles.add(item.title)
                    }
                    ResultUtils.showDialog(dialog, activity, "")
                }
            }
            10 -> {
                // The boolean picks the history kind: true goes with the search-history event
                // here, and false with the watch-history event below.
                activity.showClearHistoryDialog(true)
                Analytics.logEvent("settings_clear_search_history")
            }
            11 -> activity.toggleAddToTop()
            12 -> {
                activity.showClearHistoryDialog(false)
                Analytics.logEvent("settings_clear_watch_history")
            }
            13 -> {
                try {
                    val link = "https://www.instagram.com/example_account"
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(link)
                    // The event is logged only when starting the view intent succeeds.
                    activity.startActivity(intent)
                    Analytics.logEvent("settings_instagram")
                } catch (e: Exception) {
                    val link = "https://www.instagram.com/example_account"
                    // On failure, the link is shown in an info dialog built from the
                    // open_link_in_browser format string, and the exception is reported.
                    DialogHelper.showInfoDialog(activity, String.format(activity.getString(R.string.open_link_in_browser), link))
                    CrashReporter.report(e, false)
                }
            }
            14 -> {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_contact"))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    DialogHelper.showInfoDialog(activity, String.format(activity.getString(R.string.open_link_in_browser), "https://t.me/example_contact"))
                    CrashReporter.report(e, false)
                }
                // Unlike the branch above, this event is logged whether or not the link opened.
                Analytics.logEvent("settings_telegram")
            }
            15 -> {
                MediaUtils.openFacebookPage(activity)
                Analytics.logEvent("settings_facebook")
            }
            16 -> {
                DialogHelper.showSecondaryPage(activity)
                Analytics.logEvent("settings_privacy_policy")
            }
            17 -> {
                DialogHelper.showWebPage(activity, YoutubeConfig.termsOfUseUrl.value, true)
                Analytics.logEvent("settings_terms_of_use")
            }
            18 -> {
                DialogHelper.showWebPage(activity, YoutubeConfig.manageSubscriptionsUrl.value, true)
                Analytics.logEvent("settings_manage_subscriptions")
            }
            19 -> {
                DialogHelper.showHomePage(activity)
                Analytics.logEvent("settings_copyright_information")
            }
            20 -> activity.toggleAddToTop()
            21 -> activity.toggleShuffleWithFavorites()
            22 -> activity.toggleShuffleWithFavorites()
            23 -> activity.toggleScrobbling()
            24 -> activity.toggleScrobbling()
            25 -> {
                // The settings screen always finishes. Themes then open only when the main
                // activity exists and is neither destroyed nor finishing.
                activity.finish()
                val current = BaseApplication.mainActivity
                if (current != null && !current.isDestroyed && !current.isFinishing) {
                    BaseApplication.mainActivity?.openThemes()
                }
            }
            // Action 26 and any unmatched value both toggle the Wi-Fi-only setting.
            26 -> activity.toggleWifiOnly()
            else -> activity.toggleWifiOnly()
        }
    }
}
