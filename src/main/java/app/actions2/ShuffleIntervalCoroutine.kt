/*
 * Asks for the interval used when shuffling with favorites, in a dialog with a numeric field
 * prefilled from Options, or shows a snackbar asking the user to add favorites first when the
 * playlist has no tracks. The OK button's listener receives the input field and a
 * SettingsChangeHandler, and Cancel only closes the dialog.
 */
package app.actions2

import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.alerts.DialogHelper
import app.alerts.SnackbarHelper
import app.playlist.Playlist
import atradio.app.R
import com.applovin.impl.privacy.a.k_2
import com.at.SettingsActivity
import com.at.components.options.Options

suspend fun shuffleIntervalCoroutine(playlist: Playlist, activity: SettingsActivity) {
    if (playlist.hasTracks()) {
        val fav_interval = Options.shuffleFavoritesInterval
        // A stored 0 falls back to 3, so the field shows 3 for an unset value, while a stored 5
        // shows 5.
        val favoritesInterval = if (fav_interval == 0) 3 else fav_interval
        val message =
            activity.getString(R.string.shuffle_with_favorites_specify_interval)
        val callback = SettingsChangeHandler(activity, 2)
        val input = EditText(activity)
        // Restricts the keyboard to digits, so the field takes only a whole number.
        input.inputType = InputType.TYPE_CLASS_NUMBER
        input.setText(favoritesInterval.toString())
        AlertDialog.Builder(activity, DialogHelper.DIALOG_THEME).apply {
            setTitle("")
            setMessage(message)
            setView(DialogHelper.wrapEditText(activity, input))
            setPositiveButton("OK", k_2(3, input, callback))
            setNegativeButton("Cancel", null)
            show()
        }
    } else {
        SnackbarHelper.showSnackbarResource(
            activity,
            R.string.shuffle_with_favorites_add_favorites_first,
            7000,
        )
    }
}
