package atradio.app

import android.app.Activity
import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.widget.EditText
import android.widget.TextView
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import app.tabs.TabConfigHolder
import app.track.Track
import org.json.JSONObject
import org.robolectric.shadows.ShadowDialog
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import app.actions.DatabaseHelper
import app.search.TrackListAdapter
import atradio.app.PlaylistsTest.Companion.findView
import atradio.app.PlaylistsTest.Companion.waitFor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File
import android.speech.RecognizerIntent
import android.view.View
import app.search.ListFragment
import com.at.MainActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The search's other ways in and other result sources, from the started app through its own
 * views, against SearchTest's web sources stand-in and its helpers.
 */
@RunWith(RobolectricTestRunner::class)
class SearchSourcesTest {

    private val search = SearchTest()

    @Before
    fun pointTheAppAtTheServer() {
        search.pointTheAppAtTheServer()
        // SearchTest's config, with the values these sources read besides.
        val file = File(RuntimeEnvironment.getApplication().filesDir, "firebase_remote_config.json")
        val config = JSONObject(file.readText())
            .put("Urls.webSearchUrl", SearchTest.server.baseUrl() + "/videos?q=")
            // A video page's related videos, and the marks its items are read by.
            .put("detailsUrlTemplate", SearchTest.server.baseUrl() + "/related?offset=%d&q=")
            .put("skipHtmlMarker", "<script id=\"data\">")
            .put("videoItemStart", "data-id=\"")
            .put("videoLinkBlock", "class=\"title\"")
            .put("videoDurationKey", "class=\"time\"")
            .put("videoMetaKey", "class=\"meta\">")
            .put("videoLinkPrefix", "/watch?v=")
            // Ids of this prefix are channels' (PlaylistParser2.isPodcastId); the songs' addresses are not.
            .put("idPrefix", "channel-")
            // The genres' lists.
            .put("genreThumbnailBaseUrl", SearchTest.server.baseUrl() + "/genre/")
        file.writeText(config.toString())
    }

    /**
     * The app's background work of a test done and shown before the next test sets up its app (a
     * late layout pass of this test's screen would otherwise run in that set-up, with no app).
     */
    @After
    fun settle() {
        Thread.sleep(500)
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
    }

    /** The panel's microphone asks for speech; the text heard comes back (code 25008) and is searched. */
    @Test
    fun voiceSearchSearchesTheHeardText() {
        val activity = search.start()
        search.openSearch(activity)
        activity.findViewById<View>(R.id.sp_voice_search).performClick()
        ShadowLooper.idleMainLooper()
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.action)
        assertEquals(25008, asked.requestCode)

        val heard = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("green field", "green fields"))
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, heard)
        ShadowLooper.idleMainLooper()
        search.waitUntil({ "the results for what was heard (asked: ${SearchTest.server.requests}, shown ${search.resultTitles(activity)})" }) {
            MainActivity.currentScreen() is ListFragment && search.resultTitles(activity) == listOf("Green Field")
        }
    }

    /** A voice search given up (the recognizer cancelled) searches nothing: the panel's page stays. */
    @Test
    fun cancelledVoiceSearchSearchesNothing() {
        val activity = search.start()
        val home = MainActivity.currentScreen()
        val asks = SearchTest.server.requests.size
        search.openSearch(activity)
        activity.findViewById<View>(R.id.sp_voice_search).performClick()
        ShadowLooper.idleMainLooper()
        val asked = shadowOf(activity).nextStartedActivityForResult
        val heard = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("green field"))
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, heard)
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals(emptyList<String>(), SearchTest.server.requests.drop(asks).filter { it.startsWith("/tracks") })
        assertEquals(home, MainActivity.currentScreen())
    }

    /** A search typed on the home page, its results shown; their first row holds the source chips. */
    private fun searchFor(activity: MainActivity, text: String): RecyclerView {
        search.openSearch(activity)
        val field = activity.findViewById<EditText>(R.id.sp_search_text)
        field.setText(text)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        search.waitUntil({ "the results (asked: ${SearchTest.server.requests}, shown ${search.resultTitles(activity)})" }) {
            search.resultTitles(activity).isNotEmpty()
        }
        val list = findView(activity.window.decorView, RecyclerView::class.java, TrackListAdapter::class.java)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return list
    }

    /** The results' "My songs" chip lists the songs of the device's library that match the query. */
    @Test
    fun mySongsChipListsTheMatchingLocalSongs() {
        Robolectric.setupContentProvider(LibraryTest.MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_IMAGES)
        val activity = search.start()
        // _id, title, duration, data, date_modified, album_id, album, artist
        for ((id, title, artist) in listOf(Triple(1L, "Blue Moon", "Ann"), Triple(2L, "Rain", "Blue Cats"), Triple(3L, "Sunny", "Bob"))) {
            val file = File(app.filesDir, "storage/emulated/0/Music/$title.mp3").apply { parentFile!!.mkdirs(); writeText("x") }
            LibraryTest.MediaStoreProvider.audio.add(arrayOf(id, title, 1000L, file.path, id, 1L, "First", artist))
        }
        activity.contentResolver.notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null)
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)
        waitFor("the scan") {
            DatabaseHelper.getInstance(activity).readableDatabase.rawQuery("select count(*) from track where file_name like '/%'", null)
                .use { it.moveToFirst(); it.getInt(0) == 3 }
        }

        val downloads = searchFor(activity, "blue")
        val page = MainActivity.currentScreen()
        downloads.getChildAt(0).findViewById<View>(R.id.sc_my_songs).performClick()
        ShadowLooper.idleMainLooper()
        search.waitUntil({ "the local songs (shown ${MainActivity.currentScreen()} ${search.resultTitles(activity)})" }) {
            MainActivity.currentScreen() !== page && search.resultTitles(activity).sorted() == listOf("Blue Moon", "Rain")
        }
        assertEquals(190, (MainActivity.currentScreen() as ListFragment).adapter.playlist.type)
    }

    /** The results' video chip shows the video search's page for the query in a web view. */
    @Test
    fun videoChipShowsTheVideoResultsPage() {
        val activity = search.start()
        val results = searchFor(activity, "blue sky")
        val chip = results.getChildAt(0).findViewById<View>(R.id.sc_yt_playlists_web)
        assertEquals(View.VISIBLE, chip.visibility)
        chip.performClick()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val page = findView(dialog.window!!.decorView, WebView::class.java)!!
        assertEquals(SearchTest.server.baseUrl() + "/videos?q=blue+sky", shadowOf(page).lastLoadedUrl)
    }

    /**
     * A video's "Download" menu item for sources other than video looks for the song among the
     * download sources: the download tab shows their results for its artist and title.
     */
    @Test
    fun downloadSourcesOfAVideoAreSearched() {
        val activity = search.start()
        val video = Track(urlId = "abcdefghijk", artist = "Blue Band", title = "Deep Water")
        PlaylistsTest.pickTrackMenuItem(activity, video, R.id.tm_download_similar)
        ShadowLooper.idleMainLooper()
        search.waitUntil({ "the download results (asked: ${SearchTest.server.requests}, shown ${MainActivity.currentScreen()} ${search.resultTitles(activity)})" }) {
            MainActivity.currentScreen() is ListFragment && search.resultTitles(activity) == listOf("Deep Water")
        }
        assertEquals(R.string.download, TabConfigHolder.selectedTab())
        assertEquals(140, (MainActivity.currentScreen() as ListFragment).adapter.playlist.type)
    }

    /**
     * A row of the queue offers similar tracks: the ones the web sources relate to its song join
     * the queue at its top (two, for a song with an address of its own).
     */
    @Test
    fun similarTracksJoinTheQueue() {
        val activity = search.start()
        val song = Track(urlId = SearchTest.server.fileUrl("Blue%20Band%20-%20Blue%20Sky.mp3"), artist = "Blue Band", title = "Blue Sky")
        PlaylistsTest.pickTrackMenuItem(activity, song, R.id.tm_add_to_queue)
        ShadowLooper.idleMainLooper()
        PlaylistsTest.pickTrackMenuItem(activity, song, R.id.tm_queue)
        ShadowLooper.idleMainLooper()
        lateinit var queue: RecyclerView
        waitFor("the queue") {
            queueList(activity.window.decorView)?.also { queue = it } != null
        }
        lateinit var row: View
        waitFor("the song's row in the queue") {
            queue.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            queue.layout(0, 0, 1080, 4000)
            PlaylistsTest.rowShowing(queue, "Blue Sky")?.also { row = it } != null
        }
        val similar = row.findViewById<View>(R.id.pi_add_similar_tracks)
        assertEquals(View.VISIBLE, similar.visibility)
        similar.performClick()
        ShadowLooper.idleMainLooper()
        search.waitUntil({ "the similar tracks (asked: ${SearchTest.server.requests}, queue ${app.actions2.PlaybackController.playlist.tracks.map { it.title }})" }) {
            app.actions2.PlaybackController.playlist.tracks.map { it.title } == listOf("Deep Water", "Wide Open", "Blue Sky")
        }
        assertEquals(listOf("Blue Band", "Blue Band", "Blue Band"), app.actions2.PlaybackController.playlist.tracks.map { it.artist })
        assertEquals(listOf("Deep Water", "Wide Open", "Blue Sky"), (queue.adapter as TrackListAdapter).playlist.tracks.map { it.title })
    }

    private fun queueList(view: View): RecyclerView? {
        if (view is RecyclerView && (view.adapter as? TrackListAdapter)?.isQueueMode == true) return view
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) queueList(view.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * The download tab's genre search: the panel offers the genres by name, and the genre picked
     * opens its list from the web sources.
     */
    @Test
    fun genreSearchOpensTheGenresList() {
        SearchTest.server.tabKey = app.media3.MediaUtils.getXorKey()
        for (name in listOf("Harp Trio - Green Hills", "Harp Trio - Misty Shore")) {
            File(SearchTest.server.folder(), "genres/cc/$name.mp3").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(1024))
        }
        val activity = search.start()
        val tabs = activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.ma_tab_layout)
        tabs.getTabAt(TabConfigHolder.tabConfig!!.titleIds.indexOf(R.string.download))!!.view.performClick()
        ShadowLooper.idleMainLooper()
        waitFor("the download page") { MainActivity.currentScreen() is app.download.DownloadFragment && MainActivity.currentScreen()!!.view != null }
        lateinit var button: View
        waitFor("the genres' search button") {
            MainActivity.currentScreen()!!.requireView().findViewById<View>(R.id.dh_search)?.also { button = it } != null
        }
        button.performClick()
        waitFor("the search panel") { activity.findViewById<View>(R.id.sp_search_panel).visibility == View.VISIBLE }
        search.waitUntil({ "the genres, not ${search.suggestions(activity)}" }) { search.suggestions(activity).contains("Celtic") }

        activity.findViewById<EditText>(R.id.sp_search_text).setText("celt")
        search.waitUntil({ "the genres named so, not ${search.suggestions(activity)}" }) { search.suggestions(activity) == listOf("Celtic") }
        activity.findViewById<RecyclerView>(R.id.sp_suggestions).getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
        search.waitUntil({ "the genre's list (asked: ${SearchTest.server.requests}, shown ${MainActivity.currentScreen()} ${search.resultTitles(activity)})" }) {
            MainActivity.currentScreen() is ListFragment && search.resultTitles(activity) == listOf("Green Hills", "Misty Shore")
        }
        assertEquals("Celtic", activity.supportActionBar!!.title)
    }

    /**
     * The home feed's genre section: its tiles are the genres and, last, the artist search. A genre
     * tile shows the video search's page for its name; the last tile makes the artist suggestions the
     * search's source. (The panel then stays shut: the source's default suggestions, the country's
     * list, are addressed through the hidden key table, whose placeholder cannot decode the country
     * code "us": LocaleUtils.decodeKey from PlaylistHelper.getCountryCodeUrl, from loadPlayerInfo.)
     */
    @Test
    fun homeGenreSectionTilesOpenTheirSearches() {
        val activity = search.start()
        val home = (MainScreenTest.pageOf(R.string.best_c_music_hits) as app.artwork.HomeFragment).requireView()
            .findViewById<RecyclerView>(R.id.fh_recycler)
        lateinit var tiles: RecyclerView
        waitFor("the home feed's genre tiles") {
            (0 until home.adapter!!.itemCount).any { position ->
                home.scrollToPosition(position)
                ShadowLooper.idleMainLooper()
                findView(home, RecyclerView::class.java, app.countries.CountryAdapter::class.java)?.also { tiles = it } != null
            }
        }
        val names = (tiles.adapter as app.countries.CountryAdapter).items.map { it.name }
        assertEquals(activity.getString(R.string.search_hint_artists_c_search_for_artists_by_names), names.last())
        assertTrue(activity.getString(R.string.genre_celtic) in names)
        fun tile(position: Int): View {
            tiles.scrollToPosition(position)
            ShadowLooper.idleMainLooper()
            return tiles.findViewHolderForAdapterPosition(position)!!.itemView.also {
                assertEquals(names[position], it.findViewById<TextView>(R.id.pri_name).text.toString())
            }
        }

        tile(0).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val page = findView(dialog.window!!.decorView, WebView::class.java)!!
        assertEquals(SearchTest.server.baseUrl() + "/videos?q=" + Uri.encode(names[0]), shadowOf(page).lastLoadedUrl)
        dialog.dismiss()
        ShadowLooper.idleMainLooper()

        tile(names.size - 1).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(app.search2.SearchController.listener is app.search2.ArtistSuggestionSource)
    }

    companion object {
        @AfterClass
        @JvmStatic
        fun stopServer() = SearchTest.server.stop()
    }
}
