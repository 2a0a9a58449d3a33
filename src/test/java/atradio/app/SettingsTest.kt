package atradio.app

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.actions.DatabaseHelper
import app.dialogs.SelectListDialogFragment
import app.dialogs.TitleData
import app.database.PlaylistRepository
import app.track.Track
import androidx.appcompat.widget.AppCompatCheckBox
import com.at.BaseApplication
import com.at.MainActivity
import com.at.SettingsActivity
import com.at.components.options.Options
import java.io.File
import java.io.FileInputStream
import java.util.Properties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.json.JSONObject
import java.security.Permission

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

    /**
     * Scrobbling, the floating player size, the pocket screen and clearing the watch history
     * change their options; picking a language stores them all and restarts the app, and the
     * restarted app reads them back from the options file.
     */
    @Test
    fun pickingALanguageRestartsTheAppWithTheOptionsKept() {
        Options.scrobbling = false
        Options.size = 0
        Options.pocketScreen = false
        Options.locale = ""
        // a watch history of two videos, which nothing in the app fills yet
        Options.watchHistory = "dQw4w9WgXcQ,9bZkp7q19f0"
        val settings = openSettings().get()

        settings.findViewById<View>(R.id.settingScrobble).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(Options.scrobbling)
        assertTrue(settings.findViewById<AppCompatCheckBox>(R.id.checkboxScrobble).isChecked)

        // the floating player size and pocket screen rows are hidden by the screen itself
        assertEquals(View.GONE, settings.findViewById<View>(R.id.sp_popup_size).visibility)
        settings.findViewById<View>(R.id.sp_popup_size).performClick()
        ShadowLooper.idleMainLooper()
        val sizes = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(4, sizes.listView.adapter.count)
        sizes.listView.performItemClick(null, 2, 2L)
        ShadowLooper.idleMainLooper()
        assertEquals(2, Options.size)
        assertEquals(settings.getString(R.string.large), settings.findViewById<TextView>(R.id.settingPopupSizeDescription).text.toString())
        settings.findViewById<View>(R.id.checkboxPocketScreen).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(Options.pocketScreen)

        settings.findViewById<View>(R.id.settingClearWatchHistory).performClick()
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("", Options.watchHistory)
        assertEquals(settings.getString(R.string.watch_history_cleared), ShadowToast.getTextOfLatestToast())

        // the language list: the system language first, then the languages by name
        settings.findViewById<View>(R.id.settingLanguage).performClick()
        ShadowLooper.idleMainLooper()
        val languages = settings.supportFragmentManager.fragments.filterIsInstance<SelectListDialogFragment>().single()
            .requireView().findViewById<ListView>(R.id.sl_list_items)
        val items = (0 until languages.adapter.count).map { languages.adapter.getItem(it) as TitleData }
        assertEquals("", items[0].data)
        val french = items.indexOfFirst { it.data == "fr" }
        assertEquals("French", items[french].title)

        // the choice restarts the app
        assertEquals(listOf(0), exits { languages.performItemClick(null, french, french.toLong()) })
        assertEquals("fr", Options.locale)

        // the restarted app: options back to their defaults, then read from the file at its start
        Options.scrobbling = false
        Options.size = 0
        Options.pocketScreen = false
        Options.locale = ""
        Options.watchHistory = "dQw4w9WgXcQ"
        (RuntimeEnvironment.getApplication() as BaseApplication).onCreate()
        assertTrue(Options.scrobbling)
        assertEquals(2, Options.size)
        assertTrue(Options.pocketScreen)
        assertEquals("fr", Options.locale)
        assertEquals("", Options.watchHistory)
        val again = openSettings().get()
        assertEquals("Français", again.findViewById<TextView>(R.id.settingLanguageDescription).text.toString())
    }

    /**
     * The privacy, terms, subscriptions and copyright rows show the pages the remote config names
     * in a web view; the community rows and the scrobbler row open their links; the about row
     * shows one of its messages.
     */
    @Test
    fun pageAndLinkRowsOpenWhatTheyName() {
        val pages = mapOf(
            R.id.settingPrivacyPolicy to ("secondaryPageUrl" to "https://pages.example/privacy.html"),
            R.id.settingTermsOfUse to ("termsOfUseUrl" to "https://pages.example/terms.html"),
            R.id.settingManageSubscriptions to ("manageSubscriptionsUrl" to "https://pages.example/subscriptions.html"),
            R.id.settingCopyrightInformation to ("homePageUrl" to "https://pages.example/copyright.html"))
        val config = JSONObject()
        for ((name, url) in pages.values) config.put(name, url)
        File(RuntimeEnvironment.getApplication().filesDir, "firebase_remote_config.json").writeText(config.toString())
        val settings = openSettings().get()

        for ((row, page) in pages) {
            settings.findViewById<View>(row).performClick()
            ShadowLooper.idleMainLooper()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.isShowing)
            val web = PlaylistsTest.findView(dialog.window!!.decorView, WebView::class.java)
            assertNotNull(web)
            assertEquals(page.second, shadowOf(web).lastLoadedUrl)
            dialog.dismiss()
        }

        val links = mapOf(
            R.id.settingCommunityInstagram to "www.instagram.com",
            R.id.sf_setting_community_telegram to "t.me",
            R.id.sf_setting_community_facebook to "www.facebook.com",
            R.id.settingDownloadLastFm to "play.google.com")
        for ((row, host) in links) {
            settings.findViewById<View>(row).performClick()
            ShadowLooper.idleMainLooper()
            val intent = shadowOf(settings).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(host, intent.data!!.host)
        }

        settings.findViewById<View>(R.id.sf_about).performClick()
        ShadowLooper.idleMainLooper()
        val messages = listOf(R.string.free_music_download, R.string.community_description, R.string.mp3_music_downloader,
            R.string.free_music_downloader_player, R.string.best_free_music_downloader_player).map { settings.getString(it) }
        assertTrue(ShadowToast.getTextOfLatestToast(), messages.contains(ShadowToast.getTextOfLatestToast()))
    }

    /**
     * On a device with picture-in-picture, the smart floating player row turns the floating player
     * off (pip on) and restarts the app; with overlays allowed, the advanced lock screen row turns
     * it on again and restarts. Each restart finds the value stored.
     */
    @Test
    fun floatingPlayerRowsSwitchPipAndRestart() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        ShadowSettings.setCanDrawOverlays(true)
        Options.pip = false
        val settings = openSettings().get()
        // these rows are hidden by the screen itself
        assertEquals(View.GONE, settings.findViewById<View>(R.id.sp_smart_floating_player).visibility)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.sp_advanced_lock_screen).visibility)
        val smartFloating = settings.findViewById<AppCompatCheckBox>(R.id.checkboxSmartFloatingPlayer)
        assertTrue(smartFloating.isChecked)

        assertEquals(listOf(0), exits { smartFloating.performClick() })
        assertTrue(Options.pip)
        Options.pip = false
        app.onCreate()
        assertTrue(Options.pip)

        assertEquals(listOf(0), exits { settings.findViewById<View>(R.id.sp_advanced_lock_screen).performClick() })
        assertFalse(Options.pip)
        Options.pip = true
        app.onCreate()
        assertFalse(Options.pip)
    }

    /** Without the overlay permission the row asks for it: Cancel warns, OK opens the system's overlay page. */
    @Test
    fun overlayPromptCancelWarnsAndOkOpensTheOverlaySettings() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        ShadowSettings.setCanDrawOverlays(false)
        Options.pip = true
        val settings = openSettings().get()
        val row = settings.findViewById<View>(R.id.sp_advanced_lock_screen)

        row.performClick()
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(settings.getString(R.string.cannot_use_advanced_lock_screen_please_enable_overlay_first),
            ShadowToast.getTextOfLatestToast()?.toString())

        row.performClick()
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            shadowOf(BaseApplication.mainActivity).nextStartedActivity.action)
    }

    /** The exit codes [block] ends the process with; the exits are stopped here. */
    private fun exits(block: () -> Unit): List<Int> {
        val exits = ArrayList<Int>()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission?) {}
            override fun checkExit(status: Int) { exits.add(status); throw SecurityException("exit") }
        })
        try {
            block()
        } catch (e: SecurityException) {
        } finally {
            System.setSecurityManager(null)
        }
        return exits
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
