package atradio.app

import android.view.View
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
        Options.countryCode = "us"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        main.findViewById<View>(R.id.ma_settings).performClick()
        ShadowLooper.idleMainLooper()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, started.component?.className)
        val controller = Robolectric.buildActivity(SettingsActivity::class.java, started).setup()
        val settings = controller.get()
        ShadowLooper.idleMainLooper()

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
}
