package atradio.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.actions2.PlaybackController
import app.playlist.Playlist
import app.themes.ThemeAdapter
import app.themes.ThemeConstants
import com.at.BaseApplication
import com.at.MainActivity
import com.at.SettingsActivity
import com.at.components.options.Options
import com.at.player.PlayerService
import com.at.ui.themes.ThemesActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import websources.WebSources
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

/**
 * The themes screen, opened from the settings' theme row as the app does: a built-in theme, a remote
 * theme listed by the config's service (the local web stand-in) and an image picked from the gallery,
 * each taken by the main screen when the themes screen recreates it.
 */
@RunWith(RobolectricTestRunner::class)
class ThemesTest {

    companion object {
        /** The web stand-in, one for the class: the app's components keep the first service base they read. */
        val folder: File = Files.createTempDirectory("themes").toFile()
        val server: WebSources = WebSources.start(folder)
    }

    private fun waitUntil(what: () -> String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue(what(), System.currentTimeMillis() < end)
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
    }

    /** The main screen's settings, their theme row, and the themes screen it starts on the main screen. */
    private fun openThemes(main: MainActivity): ThemesActivity {
        main.findViewById<View>(R.id.ma_settings).performClick()
        ShadowLooper.idleMainLooper()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        settings.findViewById<View>(R.id.settingChooseTheme).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(settings.isFinishing)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(ThemesActivity::class.java.name, started.component?.className)
        val themes = Robolectric.buildActivity(ThemesActivity::class.java, started).setup().get()
        ShadowLooper.idleMainLooper()
        return themes
    }

    private fun grid(themes: ThemesActivity): RecyclerView {
        val container = themes.findViewById<android.view.ViewGroup>(R.id.themes_fragment_container)
        return container.getChildAt(0) as RecyclerView
    }

    /** The tiles the grid holds; 0 while the themes screen has no grid yet. */
    private fun listed(themes: ThemesActivity): Int =
        (themes.findViewById<android.view.ViewGroup>(R.id.themes_fragment_container).getChildAt(0) as? RecyclerView)?.adapter?.itemCount ?: 0

    /** Clicks the tile of the theme [id] and waits for the main screen the themes screen recreates. */
    private fun pick(themes: ThemesActivity, id: Int, before: MainActivity): MainActivity {
        waitUntil({ "the built-in themes listed" }) { listed(themes) >= 5 }
        val grid = grid(themes)
        val position = (grid.adapter as ThemeAdapter).items.indexOfFirst { it.id == id }
        grid.scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return recreated(themes, before)
    }

    private fun recreated(themes: ThemesActivity, before: MainActivity): MainActivity {
        waitUntil({ "the main screen recreated" }) { BaseApplication.mainActivity.let { it != null && it !== before } }
        assertTrue(themes.isFinishing)
        return BaseApplication.mainActivity!!
    }

    /** The main screen as StartTest starts it, with the gallery's read permission granted. */
    private fun startMain(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        Options.countryCode = "US"
        PlaybackController.playlist = Playlist()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        return main
    }

    private fun windowBackground(activity: Activity): Int {
        val value = TypedValue()
        activity.theme.resolveAttribute(android.R.attr.windowBackground, value, true)
        return value.data
    }

    @Test
    fun builtInRemoteAndGalleryThemesReachTheMainScreen() {
        val app = RuntimeEnvironment.getApplication()
        // The remote themes: the list under the config's service base, and its image.
        ImageIO.write(BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", File(folder, "ocean.png"))
        File(folder, "themes").writeText(JSONArray().put(JSONObject().put("name", "Ocean").put("type", "light")
            .put("transparency", 30).put("background", server.fileUrl("ocean.png"))).toString())
        File(app.filesDir, "firebase_remote_config.json").writeText(JSONObject().put("serviceBase", server.baseUrl() + "/files/").toString())

        var main = startMain()
        assertEquals(app.getColor(R.color.black), windowBackground(main))

        // The grid: the four built-in themes, the gallery tile, then the remote theme.
        var themes = openThemes(main)
        waitUntil({ "the remote theme listed" }) { listed(themes) == 6 }
        val remote = (grid(themes).adapter as ThemeAdapter).items[5]
        assertEquals(listOf("Ocean", server.fileUrl("ocean.png"), ThemeConstants.THEME_APP_CUSTOM_LIGHT, 30),
            listOf(remote.name, remote.url, remote.id, remote.transparency))

        // Built-in, light: white star; the main screen is recreated in its colours.
        main = pick(themes, ThemeConstants.THEME_WHITE_STAR, main)
        assertEquals(ThemeConstants.THEME_WHITE_STAR, Options.theme)
        assertTrue(Options.light)
        assertEquals(app.getColor(R.color.background_light), windowBackground(main))

        // Built-in, dark: dark diamond.
        themes = openThemes(main)
        main = pick(themes, ThemeConstants.THEME_DARK_DIAMOND, main)
        assertFalse(Options.light)
        assertEquals(app.getColor(R.color.black), windowBackground(main))

        // Remote: its image saved in the files dir and made the main screen's background.
        themes = openThemes(main)
        waitUntil({ "the remote theme listed" }) { listed(themes) == 6 }
        main = pick(themes, ThemeConstants.THEME_APP_CUSTOM_LIGHT, main)
        val saved = File(app.filesDir, "${server.fileUrl("ocean.png").hashCode()}.jpg")
        waitUntil({ "the remote image saved, custom theme ${Options.customTheme}" }) { Options.customTheme == saved.absolutePath }
        assertTrue(saved.length() > 0)
        assertTrue(Options.light)
        assertEquals(30, Options.customThemeTransparency)

        // Gallery: the gallery tile opens the image chooser; the picked image becomes the theme.
        themes = openThemes(main)
        val before = main
        val gridView = grid(themes)
        val position = (gridView.adapter as ThemeAdapter).items.indexOfFirst { it.id == ThemeConstants.ADD_CUSTOM }
        gridView.scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        gridView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        val chooser = shadowOf(themes).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val picked = File(folder, "ocean.png")
        shadowOf(themes).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        main = recreated(themes, before)
        assertEquals(ThemeConstants.THEME_CUSTOM_DARK, Options.theme)
        assertEquals(picked.path, Options.customTheme)
        assertFalse(Options.light)
        waitUntil({ "the picked image as the main screen's background" }) { main.window.decorView.background is android.graphics.drawable.BitmapDrawable }
    }

    @Test
    fun noRemoteListLeavesTheBuiltInThemesAndTheCurrentOneChangesNothing() {
        // The service base answers no theme list (404): the grid keeps the built-in tiles only.
        File(folder, "themes").delete()
        // The app's options of one JVM, shared with the other test: the default theme in use.
        Options.theme = ThemeConstants.THEME_DARK_DIAMOND
        Options.customTheme = ""
        File(RuntimeEnvironment.getApplication().filesDir, "firebase_remote_config.json")
            .writeText(JSONObject().put("serviceBase", server.baseUrl() + "/files/").toString())
        val main = startMain()
        val themes = openThemes(main)
        waitUntil({ "the built-in themes listed" }) { listed(themes) == 5 }
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(ThemeConstants.THEME_DARK_DIAMOND, ThemeConstants.THEME_WHITE_STAR, ThemeConstants.THEME_MOUNTAIN_SUNRISE,
            ThemeConstants.THEME_FIRE_SPEED, ThemeConstants.ADD_CUSTOM), (grid(themes).adapter as ThemeAdapter).items.map { it.id })

        // The theme in use (dark diamond, the default): nothing saved, the screens stay as they are.
        grid(themes).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        assertTrue(BaseApplication.mainActivity === main)
        assertFalse(themes.isFinishing)
        assertEquals(ThemeConstants.THEME_DARK_DIAMOND, Options.theme)
    }
}
