package atradio.app

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.actions2.PlaybackController
import app.actions.DatabaseHelper
import app.playlist.Playlist
import app.search.ListFragment
import app.search.SearchLauncher
import app.search.TrackListAdapter
import atradio.app.PlaylistsTest.Companion.findView
import atradio.app.PlaylistsTest.Companion.waitFor
import com.at.MainActivity
import com.at.ui.chat.ChatActivity
import com.at.components.options.Options
import com.at.player.PlayerService
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import android.view.inputmethod.EditorInfo
import com.at.BaseApplication
import org.json.JSONObject
import app.tabs.TabConfigHolder
import com.google.android.material.tabs.TabLayout
import fragments.RawFragment
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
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
import java.nio.file.Files

/**
 * The search panel and the search results, through the main screen's own views: the search button,
 * the search field, the suggestion rows and the results list. The web sources are the local
 * stand-in server, which the app finds through its remote configuration.
 */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /** The test's songs and the config that points the app at the server, in the app's files dir. */
    @Before
    fun pointTheAppAtTheServer() {
        val app = RuntimeEnvironment.getApplication()
        val config = JSONObject()
            .put("yScheme", server.baseUrl() + "/suggest?q=")
            .put("searchUrlFormat", server.baseUrl() + "/tracks?q=%s&page=%d")
            .put("queryFormat", server.baseUrl() + "/episodes?offset=%d&q=%s")
            .put("searchPageUrlFormat", server.baseUrl() + "/episodes?offset=%d&q=%s")
            .put("hotSearchTerms", "summer hits, road trip")
            .put("radioSearchUrlStart", server.baseUrl() + "/stations?key=")
            .put("searchKey", "k1")
            .put("radioSearchUrlEnd", "&offset=%d&q=")
        File(app.filesDir, "firebase_remote_config.json").writeText(config.toString())
    }

    fun start(): MainActivity {
        Options.countryCode = "US"
        // The app's state of one JVM, shared with earlier tests: nothing playing, nothing searched.
        PlaybackController.playlist = Playlist()
        SearchLauncher.lastSearchQuery = ""
        DatabaseHelper.instance = null
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /** As PlaylistsTest.waitFor, with what is awaited told as things stand at the timeout. */
    fun waitUntil(what: () -> String, cond: () -> Boolean) {
        try {
            waitFor("") { cond() }
        } catch (e: AssertionError) {
            throw AssertionError("timed out waiting for " + what())
        }
    }

    /** The texts of the suggestion rows shown now. */
    fun suggestions(activity: MainActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.sp_suggestions)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // Track cells for the web suggestions, picture cells for the app's own (its playlists).
        return (0 until list.childCount).map {
            (list.getChildAt(it).findViewById<TextView>(R.id.spt_keyword) ?: list.getChildAt(it).findViewById(R.id.spg_keyword)).text.toString()
        }
    }

    /** The search button of the main screen, then the panel with its suggestions. */
    fun openSearch(activity: MainActivity) {
        activity.findViewById<View>(R.id.ma_fab).performClick()
        waitFor("the search panel") { activity.findViewById<View>(R.id.sp_search_panel).visibility == View.VISIBLE }
    }

    /**
     * Nothing is drawn under Robolectric: the list is laid out here at half the height of its rows,
     * then scrolled down as far as it goes.
     */
    fun scrollToEnd(list: RecyclerView) {
        fun layOut(height: Int) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, height)
        }
        layOut(20000)
        layOut(list.getChildAt(list.childCount - 1).bottom / 2)
        list.scrollBy(0, 20000)
        ShadowLooper.idleMainLooper()
    }

    /** The titles of the track rows of the list page shown now. */
    fun resultTitles(activity: MainActivity): List<String> {
        val list = findView(activity.window.decorView, RecyclerView::class.java, TrackListAdapter::class.java) ?: return emptyList()
        return (list.adapter as TrackListAdapter).playlist.tracks.map { it.title }
    }

    @Test
    fun typedQueryShowsSuggestionsAndResults() {
        val activity = start()
        openSearch(activity)
        // Nothing searched yet: the hot terms.
        waitFor("the hot terms") { suggestions(activity) == listOf("summer hits", "road trip") }
        // Back closes the panel as its arrow does, and the tabs show again.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.findViewById<View>(R.id.sp_search_panel).visibility == View.GONE && activity.findViewById<View>(R.id.ma_view_pager).isShown)
        openSearch(activity)

        val field = activity.findViewById<EditText>(R.id.sp_search_text)
        field.setText("blue b")
        waitUntil({ "the suggestions for the typed text, not ${suggestions(activity)} (asked: ${server.requests})" }) {
            suggestions(activity) == listOf("blue band", "blue band - blue sky", "blue band - deep water", "blue band - wide open")
        }

        // The suggestion row picked: its text is searched for, and the panel closes.
        val list = activity.findViewById<RecyclerView>(R.id.sp_suggestions)
        list.getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.sp_search_panel).visibility)
        waitUntil({ "the results page (asked: ${server.requests}, shown ${MainActivity.currentScreen()})" }) {
            MainActivity.currentScreen() is ListFragment && resultTitles(activity).isNotEmpty()
        }
        assertEquals(listOf("Blue Sky", "Deep Water"), resultTitles(activity))

        // Scrolled to its end, the list asks for the next page and adds it.
        val results = findView(activity.window.decorView, RecyclerView::class.java, TrackListAdapter::class.java)!!
        scrollToEnd(results)
        ShadowLooper.idleMainLooper()
        waitUntil({ "the second page (asked: ${server.requests}, shown ${resultTitles(activity)}, offset ${results.computeVerticalScrollOffset()}, rows ${results.adapter!!.itemCount}/${results.childCount}, token ${(results.adapter as TrackListAdapter).playlist.continuation}, type ${(results.adapter as TrackListAdapter).playlist.type})" }) {
            resultTitles(activity) == listOf("Blue Sky", "Deep Water", "Wide Open")
        }
    }

    /** A second search typed and submitted on a results page searches it and shows its own results. */
    @Test
    fun secondSearchFromAResultsPageShowsItsResults() {
        val activity = start()
        fun submit(query: String) {
            openSearch(activity)
            val field = activity.findViewById<EditText>(R.id.sp_search_text)
            field.setText(query)
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            ShadowLooper.idleMainLooper()
        }
        submit("deep water")
        waitUntil({ "the first results (asked: ${server.requests})" }) { resultTitles(activity) == listOf("Deep Water") }
        submit("green field")
        waitUntil({ "the second results (asked: ${server.requests}, shown ${resultTitles(activity)})" }) {
            resultTitles(activity) == listOf("Green Field")
        }
    }

    /**
     * A search made through the panel is kept in the search history, offered first when the panel
     * opens again; "Clear search history" in the settings empties it, leaving the hot terms.
     */
    /** The search panel's chat button: the search closes and the music chat opens. */
    @Test
    fun chatButtonClosesTheSearchAndOpensTheChat() {
        val activity = start()
        openSearch(activity)

        activity.findViewById<View>(R.id.sp_chat).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.sp_search_panel).visibility)
        assertEquals(ChatActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun clearingTheSearchHistoryInTheSettingsEmptiesIt() {
        val activity = start()
        openSearch(activity)
        val field = activity.findViewById<EditText>(R.id.sp_search_text)
        field.setText("Green Field")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil({ "the results page (asked: ${server.requests}, shown ${resultTitles(activity)})" }) { resultTitles(activity) == listOf("Green Field") }

        // The panel opens again on the last search; its text cleared, the history and hot terms show.
        openSearch(activity)
        activity.findViewById<EditText>(R.id.sp_search_text).setText("")
        waitUntil({ "the history over the hot terms, not ${suggestions(activity)}" }) {
            suggestions(activity) == listOf("green field", "summer hits", "road trip")
        }

        val settings = SettingsTest.openSettings().get()
        settings.findViewById<View>(R.id.settingClearSearchHistory).performClick()
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        // The main screen the settings were opened from.
        val main = BaseApplication.mainActivity!!
        openSearch(main)
        main.findViewById<EditText>(R.id.sp_search_text).setText("")
        waitUntil({ "the hot terms alone, not ${suggestions(main)}" }) { suggestions(main) == listOf("summer hits", "road trip") }
    }

    /**
     * The playlists tab's search button: the panel offers the user's playlists by name, typing
     * narrows them, and the one picked opens as a list page.
     */
    @Test
    fun searchingPlaylistsByNameOpensThePickedOne() {
        DatabaseHelper.instance = null
        val (activity, list) = PlaylistsTest.openPlaylistsTab()
        // Two playlists of the user's, made with the tab's "New playlist" control.
        for (made in listOf("Road Songs", "Night Drive")) {
            list.getChildAt(0).findViewById<View>(R.id.tc_new_playlist).performClick()
            ShadowLooper.idleMainLooper()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            findView(dialog.window!!.decorView, EditText::class.java)!!.setText(made)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor("the new playlist's row") { PlaylistsTest.rowTitles(list).contains(made) }
        }
        val names = PlaylistsTest.rowTitles(list)
        list.getChildAt(0).findViewById<View>(R.id.tc_search).performClick()
        waitFor("the search panel") { activity.findViewById<View>(R.id.sp_search_panel).visibility == View.VISIBLE }
        waitUntil({ "the playlists $names, not ${suggestions(activity)}" }) { suggestions(activity) == names }

        val name = "Road Songs"
        activity.findViewById<EditText>(R.id.sp_search_text).setText("ROAD")
        val matching = listOf(name)
        waitUntil({ "the playlists holding road, not ${suggestions(activity)}" }) { suggestions(activity) == matching }

        val panelList = activity.findViewById<RecyclerView>(R.id.sp_suggestions)
        panelList.getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.sp_search_panel).visibility)
        waitFor("the playlist's page") { MainActivity.currentScreen() is ListFragment }
        assertEquals(name, activity.supportActionBar!!.title)
        assertEquals(name, (MainActivity.currentScreen() as ListFragment).adapter.playlist.displayTitle)
    }

    /** A search typed while the radio tab shows looks for stations in the radio directory. */
    @Test
    fun searchFromTheRadioTabListsStations() {
        val activity = start()
        val tabs = activity.findViewById<TabLayout>(R.id.ma_tab_layout)
        tabs.getTabAt(TabConfigHolder.tabConfig!!.titleIds.indexOf(R.string.radio))!!.view.performClick()
        ShadowLooper.idleMainLooper()
        waitFor("the radio page") { MainActivity.currentScreen() is RawFragment }

        openSearch(activity)
        val field = activity.findViewById<EditText>(R.id.sp_search_text)
        field.setText("jazz")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil({ "the stations (asked: ${server.requests}, shown ${resultTitles(activity)})" }) {
            resultTitles(activity) == listOf("Blue Radio", "Night Jazz FM")
        }
        val results = findView(activity.window.decorView, RecyclerView::class.java, TrackListAdapter::class.java)!!
        assertEquals(listOf("Jazz", "Jazz"), (results.adapter as TrackListAdapter).playlist.tracks.map { it.artist })
    }

    /**
     * The download results take in the podcast episodes too; the results' "Podcasts" chip searches
     * the podcasts alone, on a page of its own.
     */
    @Test
    fun podcastsChipSearchesThePodcasts() {
        val activity = start()
        openSearch(activity)
        val field = activity.findViewById<EditText>(R.id.sp_search_text)
        field.setText("blue")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil({ "the download results (asked: ${server.requests}, shown ${resultTitles(activity)})" }) {
            resultTitles(activity) == listOf("Blue Sky", "Deep Water", "Blue Notes 1", "Blue Notes 2")
        }
        val downloads = MainActivity.currentScreen() as ListFragment
        assertEquals(140, downloads.adapter.playlist.type)

        val list = findView(activity.window.decorView, RecyclerView::class.java, TrackListAdapter::class.java)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        list.getChildAt(0).findViewById<View>(R.id.sc_podcasts).performClick()
        waitUntil({ "the podcast results (asked: ${server.requests}, shown ${MainActivity.currentScreen()} ${resultTitles(activity)})" }) {
            MainActivity.currentScreen() !== downloads && resultTitles(activity) == listOf("Blue Notes 1", "Blue Notes 2")
        }
        assertEquals(141, (MainActivity.currentScreen() as ListFragment).adapter.playlist.type)
    }

    companion object {
        /**
         * One server for the class: the app reads some config values once per process (as
         * ResourceKeys.yScheme), so the address stays the same for every test.
         */
        val server: WebSources by lazy {
            val folder = Files.createTempDirectory("songs").toFile()
            for (name in listOf("Blue Band - Blue Sky", "Blue Band - Deep Water", "Blue Band - Wide Open",
                    "Red Moon - Blue Night", "The Testers - Blue Monday", "The Testers - Green Field")) {
                File(folder, "$name.mp3").writeBytes(ByteArray(1024))
            }
            File(folder, "podcasts").mkdir()
            for (name in listOf("Jazz Talk - Blue Notes 1", "Jazz Talk - Blue Notes 2", "Morning Show - Green Tea")) {
                File(folder, "podcasts/$name.mp3").writeBytes(ByteArray(1024))
            }
            File(folder, "stations").mkdir()
            for (name in listOf("Blue Radio - Jazz", "Night Jazz FM - Jazz", "Rock City - Rock")) {
                File(folder, "stations/$name.m3u").writeText("http://127.0.0.1/$name\n")
            }
            WebSources.start(folder).also { it.pageSize = 2 }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }
}
