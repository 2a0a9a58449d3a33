/*
 * Applies a settings choice according to type. Types 0 and 1 take a list of selected titles: type
 * 0 sets the app language and restarts, and type 1 asks for confirmation in a yes/no dialog whose
 * message is the restore-from-backup text. Any other type takes a number as the favourites shuffle
 * interval, refreshes the settings views and logs the value.
 */
package app.actions2

import androidx.appcompat.app.AlertDialog
import app.actions2.Analytics.logEvent
import app.alerts.DialogHelper
import app.dialogs.TitleData
import atradio.app.R
import com.at.SettingsActivity
import com.at.components.options.Options
import app.media3.MediaTextUtils

class SettingsChangeHandler(
    private val activity: SettingsActivity,
    private val type: Int
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (type) {
            0 -> onTitlesSelected(value as ArrayList<*>)
            1 -> onTitlesSelected(value as ArrayList<*>)
            else -> {
                val interval = (value as Number).toInt()
                // An interval of -1 is stored as 0 and any other value as given, so -1 logs
                // "settings_shuffle_with_favorites_0" and 5 logs
                // "settings_shuffle_with_favorites_5".
                Options.shuffleFavoritesInterval = if (interval == -1) 0 else interval
                activity.refreshSettingViews()
                logEvent("settings_shuffle_with_favorites_" + Options.shuffleFavoritesInterval)
            }
        }
    }

    fun onTitlesSelected(titles: ArrayList<*>) {
        when (type) {
            0 -> {
                // An empty selection changes nothing; otherwise only the first title's data
                // becomes the locale.
                if (titles.isNotEmpty()) {
                    Options.locale = (titles[0] as TitleData).data
                    logEvent("settings_language", arrayOf(
                        arrayOf("language", Options.locale)
                    ))
                    activity.restartApp()
                }
                return
            }
            else -> {
                if (titles.isNotEmpty()) {
                    val onClickListener = com.applovin.impl.privacy.a.k_2(2, activity, titles)
                    val message = MediaTextUtils.getLocalizedText(activity, R.string.restore_from_backup_confirmation)
                    // Yes runs the listener built from the selected titles; No passes a null
                    // listener, so the dialog simply closes.
                    AlertDialog.Builder(activity, DialogHelper.DIALOG_THEME)
                        .setMessage(message)
                        .setPositiveButton(R.string.yes, onClickListener)
                        .setNegativeButton(R.string.no, null)
                        .show()
                }
                return
            }
        }
    }
}
