package atradio.app

import android.Manifest
import android.app.ProgressDialog
import android.content.ContextWrapper
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.content.ClipData
import android.content.ClipboardManager
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import com.at.tags.TagEditorActivity
import android.widget.ListView
import android.widget.TextView
import app.dialogs.SelectListDialogFragment
import app.dialogs.TitleData
import org.robolectric.shadows.ShadowDialog
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.actions2.ProgressUpdater
import java.util.concurrent.TimeUnit
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import app.actions.DatabaseHelper
import app.actions2.PlaybackController
import app.database.PlaylistRepository
import app.playlist.Playlist
import app.track.Track
import com.at.MainActivity
import com.at.components.options.Options
import com.at.lyrics.LyricsActivity
import com.at.player.PlayerService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import websources.WebSources
import java.io.File
import java.net.URL
import java.net.HttpURLConnection

/**
 * Lyrics and the tag editor on two tracks of the player's list, stored in the database as
 * the app stores tracks. The lyrics site is the web sources stand-in's /lyrics page (its catalogue:
 * the text files under site/lyrics), reached through the remote config's baseUrl and suffix.
 */
@RunWith(RobolectricTestRunner::class)
class LyricsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var web: WebSources
    private lateinit var tracks: List<Track>

    @Before
    fun setUp() {
        val site = File(app.cacheDir, "site").apply { File(this, "lyrics").mkdirs() }
        File(site, "lyrics/The Testers - Song One.txt").writeText("First line of one\nSecond line of one\nThird line of one")
        File(site, "lyrics/The Testers - Song Two.txt").writeText("Only line of two")
        web = WebSources.start(site)
        File(app.filesDir, "firebase_remote_config.json").writeText(
            """{"baseUrl": "${web.baseUrl()}/lyrics?q=", "suffix": "lyrics"}""")
        // A user who has not turned lyrics on yet (the class's tests share the app's static state).
        Options.lyrics = false
        Options.importLyricsExplanation = true
        Options.languageCodeLyrics = ""
        DatabaseHelper.instance = null
        tracks = listOf(
            Track(urlId = "/storage/emulated/0/Music/one.mp3", artist = "The Testers", title = "Song One"),
            Track(urlId = "/storage/emulated/0/Music/two.mp3", artist = "The Testers", title = "Song Two"))
        PlaylistRepository.insertTracks(DatabaseHelper.getInstance(app).writableDatabase, tracks)
    }

    @After
    fun tearDown() = web.stop()

    private fun startMain(position: Int = 0): ActivityController<MainActivity> {
        Options.countryCode = "US"
        PlaybackController.playlist = Playlist(tracks = ArrayList(tracks))
        Options.playlistPosition = position
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        return main
    }

    /** The system's text selection in the web page, as the web engine offers it: copy puts the selected text on the clipboard. */
    private class PageSelection(private val view: WebView, private val selected: String) : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            menu.add(0, android.R.id.copy, 0, android.R.string.copy)
            menu.add(0, android.R.id.paste, 1, android.R.string.paste)
            menu.add(0, android.R.id.selectAll, 2, android.R.string.selectAll)
            menu.add(0, android.R.id.shareText, 3, "Share")
            return true
        }
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = true
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            if (item.itemId == android.R.id.copy) {
                view.context.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("", selected))
            }
            mode.finish()
            return true
        }
        override fun onDestroyActionMode(mode: ActionMode) {}
    }

    @Test
    fun lyricsFoundInTheWebViewTranslatedImportedAndShownInThePlayer() {
        val mainController = startMain()
        val main = mainController.get()
        shadowOf(app).clearNextStartedActivities()
        // The player's lyrics button: the current track has none yet, so the lyrics screen looks them up.
        main.findViewById<View>(R.id.ma_lyrics).performClick()
        var started: Intent? = null
        PlaylistsTest.waitFor("the lyrics screen") { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        assertEquals(LyricsActivity::class.java.name, started!!.component!!.className)
        mainController.pause().stop()
        val lyricsController = Robolectric.buildActivity(LyricsActivity::class.java, started).setup()
        ShadowLooper.idleMainLooper()
        var lyrics = lyricsController.get()
        // The first time, the screen explains how lyrics are imported.
        assertEquals(app.getString(R.string.import_lyrics_explanation),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        ShadowDialog.getLatestDialog().dismiss()

        // The web view opens the search page of the configured lyrics site for "Song One" by The Testers.
        val webView = lyrics.findViewById<WebView>(R.id.la_web_view)
        val page = shadowOf(webView).lastLoadedUrl
        assertTrue(page, page.startsWith(web.baseUrl() + "/lyrics?q="))
        assertTrue(URL(page).readText().contains("First line of one\nSecond line of one\nThird line of one"))
        // The engine reports the page shown (Robolectric's web view loads nothing by itself): it can be translated.
        val client = shadowOf(webView).webViewClient
        // The loading dialog shows over the lyrics screen till the page is shown.
        fun loading() = ShadowDialog.getShownDialogs().filter { it is ProgressDialog && it.isShowing }
        assertEquals(lyrics, (loading().single().context as ContextWrapper).baseContext)
        client.onPageCommitVisible(webView, page)
        client.onPageFinished(webView, page)
        assertTrue(loading().isEmpty())
        val translate = lyrics.findViewById<Button>(R.id.la_translate)
        assertEquals(View.VISIBLE, translate.visibility)
        assertEquals(app.getString(R.string.translate), translate.text.toString())

        // Translate asks the translation page for the page in the device's language (the page's
        // address before the language is one of the app's hidden strings, so only its end is checked).
        translate.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(shadowOf(webView).lastLoadedUrl.endsWith("en&u=$page"))
        // The translation page shown in German: the language is kept and the button names it.
        client.onPageFinished(webView, "https://translate.google.com/translate?sl=auto&tl=de&u=$page")
        assertEquals("de", Options.languageCodeLyrics)
        assertEquals("German", translate.text.toString())
        // Then the button picks another language: French, from the list it opens.
        translate.performClick()
        ShadowLooper.idleMainLooper()
        val chooser = lyrics.supportFragmentManager.findFragmentByTag("lang_selector_lyrics") as SelectListDialogFragment
        val languages = chooser.requireView().findViewById<ListView>(R.id.sl_list_items)
        val french = (0 until languages.adapter.count).first { (languages.adapter.getItem(it) as TitleData).data == "fr" }
        assertEquals("French", (languages.adapter.getItem(french) as TitleData).title)
        languages.performItemClick(null, french, 0)
        ShadowLooper.idleMainLooper()
        assertEquals("fr", Options.languageCodeLyrics)
        // The screen is made again for the new language.
        assertTrue(lyrics.isDestroyed)
        lyrics = lyricsController.get()

        // Selected text of the page: the selection menu offers only "Import lyrics" (the copy item) and paste.
        val lyricsView = lyrics.findViewById<WebView>(R.id.la_web_view)
        val mode = lyricsView.startActionMode(PageSelection(lyricsView, "First line of one\nSecond line of one"), ActionMode.TYPE_FLOATING)!!
        val shown = (0 until mode.menu.size()).map { mode.menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() }
        assertEquals(listOf(app.getString(R.string.import_lyrics_c_import_one_song_lyrics), app.getString(android.R.string.paste)), shown)
        mode.menu.performIdentifierAction(android.R.id.copy, 0)
        ShadowLooper.idleMainLooper()
        PlaylistsTest.waitFor("the lyrics updated toast") { ShadowToast.getTextOfLatestToast()?.toString() == app.getString(R.string.lyrics_updated) }
        assertTrue(lyrics.isFinishing)
        // Kept on the track, in the database's track row.
        assertEquals("First line of one\nSecond line of one", tracks[0].lyrics)
        DatabaseHelper.getInstance(app).readableDatabase.rawQuery("select lyrics from track where id = ?", arrayOf(tracks[0].trackId.toString())).use {
            assertTrue(it.moveToFirst())
            assertEquals("First line of one\nSecond line of one", it.getString(0))
        }

        // Back in the app, the player shows them (Compose) in place of the cover.
        lyricsController.pause().stop().destroy()
        mainController.restart().resume()
        frames()
        fun shownLyrics() = main.lyricsFragment?.view?.let { v -> nodes(v).mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() } }
        assertEquals("First line of one\nSecond line of one", shownLyrics()!!.first().trim())
        assertEquals(main.lyricsFragment, main.supportFragmentManager.findFragmentById(R.id.ma_controls_layout))
        // The lyrics button takes them away, and brings them back with the player opened.
        main.findViewById<View>(R.id.ma_lyrics).performClick()
        frames()
        assertEquals(null, main.supportFragmentManager.findFragmentByTag("fragmentLyrics"))
        main.findViewById<View>(R.id.ma_lyrics).performClick()
        frames()
        assertTrue(main.isPlayerExpanded)
        assertTrue(shownLyrics()!!.first().contains("Second line of one"))
        // Auto-scroll: halfway through the track (the player's progress tick), the lyrics scroll along.
        fun scrolled() = nodes(main.lyricsFragment!!.requireView()).firstNotNullOf { it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) }.value()
        assertEquals(0f, scrolled())
        main.runOnUiThread(ProgressUpdater(60000, main, 30000, "0:30", "1:00"))
        frames()
        assertTrue(scrolled() > 0f)

        // The screen made again: the player shows the lyrics anew, once.
        val again = PlaylistsTest.recreated(main)
        frames()
        assertEquals(again.lyricsFragment, again.supportFragmentManager.findFragmentById(R.id.ma_controls_layout))
        assertTrue(nodes(again.lyricsFragment!!.requireView()).any { it.config.getOrNull(SemanticsProperties.Text)?.joinToString()?.contains("Second line of one") == true })
    }

    @Test
    fun lyricsPastedFromTheClipboardStayOnATrackTheDatabaseDoesNotHold() {
        // A third track, played without being stored (no database id), that the lyrics site doesn't know.
        val unsaved = Track(urlId = "https://example.com/three.mp3", artist = "Somebody Else", title = "Song Three")
        tracks = tracks + unsaved
        val mainController = startMain(position = 2)
        val main = mainController.get()
        shadowOf(app).clearNextStartedActivities()
        main.findViewById<View>(R.id.ma_lyrics).performClick()
        var started: Intent? = null
        PlaylistsTest.waitFor("the lyrics screen") { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        mainController.pause().stop()
        val lyrics = Robolectric.buildActivity(LyricsActivity::class.java, started).setup().get()
        ShadowLooper.idleMainLooper()
        ShadowDialog.getLatestDialog().dismiss()
        val webView = lyrics.findViewById<WebView>(R.id.la_web_view)
        val page = URL(shadowOf(webView).lastLoadedUrl).openConnection() as HttpURLConnection
        assertEquals(404, page.responseCode)

        // Lyrics copied elsewhere: a long press in the page, then paste, imports the clipboard.
        app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("", "Pasted line of three"))
        val mode = webView.startActionMode(PageSelection(webView, ""), ActionMode.TYPE_FLOATING)!!
        mode.menu.performIdentifierAction(android.R.id.paste, 0)
        PlaylistsTest.waitFor("the lyrics updated toast") { ShadowToast.getTextOfLatestToast()?.toString() == app.getString(R.string.lyrics_updated) }
        assertTrue(lyrics.isFinishing)
        assertEquals("Pasted line of three", unsaved.lyrics)
        assertEquals(-1L, unsaved.trackId)
        DatabaseHelper.getInstance(app).readableDatabase.rawQuery("select count(*) from track where lyrics = ?", arrayOf("Pasted line of three")).use {
            assertTrue(it.moveToFirst())
            assertEquals(0, it.getInt(0))
        }
    }

    @Test
    fun tagEditorEditsAndSavesTheCurrentTracksLyrics() {
        // The second track is playing; it has lyrics in the database already.
        tracks[1].lyrics = "Only line of two"
        DatabaseHelper.getInstance(app).writableDatabase.execSQL("update track set lyrics = ? where id = ?", arrayOf<Any>("Only line of two", tracks[1].trackId))
        val mainController = startMain(position = 1)
        val main = mainController.get()
        // The player's lyrics button shows them; their "Edit lyrics" button opens the tag editor.
        main.findViewById<View>(R.id.ma_lyrics).performClick()
        frames()
        shadowOf(app).clearNextStartedActivities()
        click(nodes(main.lyricsFragment!!.requireView()), app.getString(R.string.edit_song_lyrics))
        ShadowLooper.idleMainLooper()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(TagEditorActivity::class.java.name, started.component!!.className)
        mainController.pause().stop()

        fun openEditor(): ActivityController<TagEditorActivity> {
            val editor = Robolectric.buildActivity(TagEditorActivity::class.java, started).setup()
            frames()
            return editor
        }
        fun fields(editor: TagEditorActivity) = nodes(editor.window.decorView).filter { it.config.contains(SemanticsProperties.EditableText) }

        // The editor shows the track's title and its lyrics; the lyrics are changed and saved.
        var editor = openEditor()
        var (title, text) = fields(editor.get())
        assertEquals("Song Two", title.config[SemanticsProperties.EditableText].text)
        assertEquals("Only line of two", text.config[SemanticsProperties.EditableText].text)
        text.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Only line of two\nA new second line\n"))
        frames()
        click(nodes(editor.get().window.decorView), app.getString(R.string.save_changes))
        PlaylistsTest.waitFor("the lyrics updated toast") { ShadowToast.getTextOfLatestToast()?.toString() == app.getString(R.string.lyrics_updated) }
        assertTrue(editor.get().isFinishing)
        // Kept (trimmed) on the track and in its database row; the player shows them on return.
        assertEquals("Only line of two\nA new second line", tracks[1].lyrics)
        DatabaseHelper.getInstance(app).readableDatabase.rawQuery("select lyrics from track where id = ?", arrayOf(tracks[1].trackId.toString())).use {
            assertTrue(it.moveToFirst())
            assertEquals("Only line of two\nA new second line", it.getString(0))
        }
        editor.pause().stop().destroy()
        mainController.restart().resume()
        frames()
        assertTrue(nodes(main.lyricsFragment!!.requireView()).mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
            .first().contains("Only line of two\nA new second line"))

        // Edited again, then left with back: the editor asks whether to save; "No" leaves the lyrics as they were.
        shadowOf(app).clearNextStartedActivities()
        click(nodes(main.lyricsFragment!!.requireView()), app.getString(R.string.edit_song_lyrics))
        assertEquals(TagEditorActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        mainController.pause().stop()
        editor = openEditor()
        text = fields(editor.get())[1]
        assertEquals("Only line of two\nA new second line", text.config[SemanticsProperties.EditableText].text)
        text.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Changed my mind"))
        frames()
        editor.get().onBackPressedDispatcher.onBackPressed()
        frames()
        assertTrue(!editor.get().isFinishing)
        click(nodes(ShadowDialog.getLatestDialog().window!!.decorView), app.getString(R.string.no))
        assertTrue(editor.get().isFinishing)
        assertEquals("Only line of two\nA new second line", tracks[1].lyrics)
        DatabaseHelper.getInstance(app).readableDatabase.rawQuery("select lyrics from track where id = ?", arrayOf(tracks[1].trackId.toString())).use {
            assertTrue(it.moveToFirst())
            assertEquals("Only line of two\nA new second line", it.getString(0))
        }
    }

    /** Clicks the Compose node (button) whose own text or whose children's text is [label]. */
    private fun click(nodes: List<SemanticsNode>, label: String) {
        fun texts(n: SemanticsNode): List<String> = (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + n.children.flatMap { texts(it) }
        nodes.first { it.config.contains(SemanticsActions.OnClick) && texts(it).contains(label) }
            .config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }

    /** Lets the main looper run the frames of two seconds (Compose draws and animates on them). */
    private fun frames() {
        repeat(120) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS) }
    }

    /** The semantics nodes of the Compose content under [view] (what accessibility services read). */
    private fun nodes(view: View): List<SemanticsNode> {
        fun root(v: View): ViewRootForTest? = v as? ViewRootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        return all(root(view)!!.semanticsOwner.unmergedRootSemanticsNode)
    }
}
