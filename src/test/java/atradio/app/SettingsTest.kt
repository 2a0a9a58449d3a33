package atradio.app

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.actions.DatabaseHelper
import app.database.PlaylistRepository
import app.track.Track
import androidx.appcompat.widget.AppCompatCheckBox
import com.at.MainActivity
import com.at.SettingsActivity
import com.at.components.options.Options
import java.io.File
import java.io.FileInputStream
import java.util.Properties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Settings as the app opens them: the drawer's settings entry starts SettingsActivity; a row and a
 * checkbox change their options, the checkboxes show them, and leaving the screen stores them in
 * the options file through OptionsPersister.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun rowsChangeOptionsThatAreStoredWhenTheScreenIsLeft() {
        Options.addToTop = false
        Options.wifiOnly = false
        val controller = openSettings()
        val settings = controller.get()

        assertFalse(Options.addToTop)
        assertFalse(Options.wifiOnly)
        // the "add to top" row and the Wi-Fi only checkbox
        settings.findViewById<View>(R.id.settingAddToTop).performClick()
        val wifiOnly = settings.findViewById<AppCompatCheckBox>(R.id.checkboxWifiOnly)
        wifiOnly.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(Options.addToTop)
        assertTrue(Options.wifiOnly)
        assertTrue(settings.findViewById<AppCompatCheckBox>(R.id.checkboxAddToTop).isChecked)
        assertTrue(wifiOnly.isChecked)

        // leaving the screen writes the options file on a background thread
        val file = File(settings.filesDir, "atplayer.properties")
        file.delete()
        controller.pause()
        var stored = Properties()
        val deadline = System.currentTimeMillis() + 10_000
        while (stored.getProperty("wifiOnly") == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
            // the file may be there but still being written
            if (file.exists()) stored = Properties().apply { FileInputStream(file).use { load(it) } }
        }
        assertEquals("true", stored.getProperty("addToTop"))
        assertEquals("true", stored.getProperty("wifiOnly"))
        assertEquals("false", stored.getProperty("scrobbling"))
    }

    /**
     * Shuffle with favorites asks for an interval only when the favorites playlist has tracks: the
     * number typed is stored, and an empty answer stores 0, which is off.
     */
    @Test
    fun shuffleWithFavoritesStoresTheIntervalTyped() {
        Options.shuffleFavoritesInterval = 0
        val settings = openSettings().get()
        val db = DatabaseHelper.getInstance(settings).writableDatabase
        val track = Track(urlId = "/storage/emulated/0/Music/blue_sky.mp3", artist = "The Testers", title = "Blue Sky")
        PlaylistRepository.insertTracks(db, listOf(track))
        // playlist 1 holds the favorites
        PlaylistRepository.addTracksToPlaylist(db, 1L, longArrayOf(track.trackId))

        for (answer in listOf("5", "")) {
            settings.findViewById<View>(R.id.settingShuffleWithFavorites).performClick()
            val dialog = waitForDialog()
            findEditText(dialog.window!!.decorView)!!.setText(answer)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
            if (answer == "5") {
                assertEquals(5, Options.shuffleFavoritesInterval)
                assertTrue(settings.findViewById<AppCompatCheckBox>(R.id.checkboxShuffleWithFavorites).isChecked)
                // a second click on the row turns it off without asking, the next one asks again
                settings.findViewById<View>(R.id.settingShuffleWithFavorites).performClick()
                ShadowLooper.idleMainLooper()
                assertEquals(0, Options.shuffleFavoritesInterval)
            } else {
                assertEquals(0, Options.shuffleFavoritesInterval)
                assertFalse(settings.findViewById<AppCompatCheckBox>(R.id.checkboxShuffleWithFavorites).isChecked)
            }
        }
    }

    /** The interval dialog, once the favorites were read on the database thread. */
    private fun waitForDialog(): AlertDialog {
        val previous = ShadowDialog.getLatestDialog()
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
            val latest = ShadowDialog.getLatestDialog()
            if (latest !== previous && latest is AlertDialog && latest.isShowing) return latest
        }
        throw AssertionError("no interval dialog")
    }

    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }

    companion object {
        /** Settings opened from the main screen's drawer entry, as the app starts them. */
        fun openSettings(): ActivityController<SettingsActivity> {
            Options.countryCode = "us"
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            ShadowLooper.idleMainLooper()

            main.findViewById<View>(R.id.ma_settings).performClick()
            ShadowLooper.idleMainLooper()
            val started = shadowOf(main).nextStartedActivity
            assertEquals(SettingsActivity::class.java.name, started.component?.className)
            val controller = Robolectric.buildActivity(SettingsActivity::class.java, started).setup()
            ShadowLooper.idleMainLooper()
            return controller
        }
    }
}
