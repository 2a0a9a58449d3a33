package atradio.app

import android.content.pm.PackageManager
import android.Manifest
import android.view.View
import android.webkit.WebView
import android.view.ViewGroup
import android.widget.TextView
import app.actions.DatabaseHelper
import app.artwork.HomeFragment
import app.media3.MediaUtils
import app.media3.MediaItem2
import app.feed.FeedAdapter
import atradio.app.PlaylistsTest.Companion.findView
import atradio.app.PlaylistsTest.Companion.hasText
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import websources.WebSources
import java.io.File
import java.nio.file.Files
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.actions2.PlaybackController
import com.at.components.options.Options
import app.download.DownloadFragment
import app.playlist.Playlist
import app.search.ListFragment
import app.tabs.TabConfigHolder
import app.track.Track
import atradio.app.MainScreenTest.Companion.clickCell
import atradio.app.MainScreenTest.Companion.openDrawerGrid
import atradio.app.MainScreenTest.Companion.pageOf
import atradio.app.MainScreenTest.Companion.start
import atradio.app.MainScreenTest.Companion.startedScreens
import atradio.app.PlaylistsTest.Companion.rowShowing
import atradio.app.PlaylistsTest.Companion.waitFor
import com.at.MainActivity
import home.PopularAdapter
import com.at.components.CircularTimePicker
import com.at.recognition.ShazamActivity
import java.util.concurrent.TimeUnit
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * The home feed (first tab), the drawer's shortcut grid, the download tab's genre grid and the chart
 * country, through their own views.
 */
@RunWith(RobolectricTestRunner::class)
class HomeAndMenuTest {

    /**
     * The home feed's lists from the local web stand-in, for every test: the app reads some of these
     * addresses once per process (YoutubeConfig's lazy values).
     */
    @Before
    fun pointTheAppAtTheServer() {
        server.tabKey = MediaUtils.getXorKey()
        File(RuntimeEnvironment.getApplication().filesDir, "firebase_remote_config.json").writeText(JSONObject()
            .put("homeUrlPrefix", server.baseUrl() + "/lists/songs/")
            .put("chartUrlPrefix", server.baseUrl() + "/lists/artists/")
            .put("tagSearchUrlFormat", server.baseUrl() + "/tracks?q=%s&page=%d")
            .put("playlistBaseUrl", server.baseUrl() + "/lists/artists/")
            .put("keywordPlaylistUrl", server.baseUrl() + "/videos?q=")
            .toString())
        DatabaseHelper.instance = null
    }

    /**
     * The shortcuts MainScreenTest leaves: the pictures of the first and last cells open the player,
     * the house cell's header the sleep timer. (The reggaeton, trance, latin, workout and house
     * pictures open nothing: their genre codes in GenreSupplier's map are blank in the first commit.)
     */
    @Test
    fun remainingDrawerShortcuts() {
        val activity = start().get()
        val grid = openDrawerGrid(activity)
        startedScreens()

        clickCell(grid, 8, true)
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS) // the sleep timer waits for the player service
        assertEquals(listOf(CircularTimePicker::class.java.name), startedScreens())

        // Something to play: the player shows, and may no longer be swiped away.
        val behavior = activity.bottomSheetBehavior!!
        PlaybackController.playlist = Playlist(tracks = arrayListOf(Track(urlId = "/storage/emulated/0/Music/a.mp3", title = "A")))
        for (position in listOf(0, 9)) {
            behavior.isHideable = true
            clickCell(grid, position, false)
            assertEquals("picture of cell $position", BottomSheetBehavior.STATE_COLLAPSED, behavior.state)
            assertEquals(false, behavior.isHideable)
        }
    }

    /** The view under [view] with id [id] showing [text]. */
    private fun viewShowing(view: View, id: Int, text: String): View? {
        if (view.id == id && (view as? TextView)?.text?.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) viewShowing(view.getChildAt(i), id, text)?.let { return it }
        return null
    }

    /** The tracks of the list page shown now, as "artist - title". */
    private fun shownTracks(activity: MainActivity): List<String> {
        val list = findView(activity.window.decorView, RecyclerView::class.java, app.search.TrackListAdapter::class.java)
        return (list?.adapter as? app.search.TrackListAdapter)?.playlist?.tracks?.map { it.artist + " - " + it.title } ?: emptyList()
    }

    /** Scrolls the home page's list (as shown now: the page may be built again) row by row until [find] finds what it looks for. */
    private fun <T> scrollTo(find: (RecyclerView) -> T?): T? {
        val home = (pageOf(R.string.best_c_music_hits) as HomeFragment).requireView().findViewById<RecyclerView>(R.id.fh_recycler)
        for (position in 0 until (home.adapter?.itemCount ?: 0)) {
            home.scrollToPosition(position)
            ShadowLooper.idleMainLooper()
            find(home)?.let { return it }
        }
        return null
    }

    /**
     * The home feed's parts that the app's config can point at the local web stand-in: the tracks
     * (the country's home list), the chart carousel (a tile opens its list) and the genre grid (a
     * genre opens its chart). The country key the list addresses end with is read through the hidden
     * key table (meaningless with the placeholder; the stand-in does not read it).
     */
    @Test
    fun homeFeedTracksCarouselAndGenres() {
        val activity = start().get()
        // The home list's tracks.
        waitFor("the home tracks (asked: ${server.requests})") {
            scrollTo { home -> listOf("Open Highway", "City Lights", "Night Drive").all { hasText(home, it) }.takeIf { it } } != null
        }
        // A row tapped after another track played to 100 s plays its track from the start.
        Options.positionMs = 100_000L
        var row: View? = scrollTo { home -> viewShowing(home, R.id.hti_name, "City Lights") }
        while (row!!.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        waitFor("the home list loaded") { PlaybackController.playlist.tracks.firstOrNull()?.title == "City Lights" }
        assertEquals(0L, Options.positionMs)

        // The carousel: the chart's entries (here the catalogue's artists) after Top hits and
        // Trending; an entry opens its list.
        fun titles(list: RecyclerView) = (list.adapter as FeedAdapter).items.map { (it as MediaItem2).title }
        lateinit var carousel: RecyclerView
        waitFor("the Nova Lane tile (asked: ${server.requests})") {
            scrollTo { home -> findView(home, RecyclerView::class.java, FeedAdapter::class.java)?.takeIf { "Nova Lane" in titles(it) } }
                ?.also { carousel = it } != null
        }
        // The carousel scrolls on by itself: the tile is brought into view first.
        val index = titles(carousel).indexOf("Nova Lane")
        carousel.scrollToPosition(index)
        ShadowLooper.idleMainLooper()
        carousel.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        waitFor("the Nova Lane list, not ${shownTracks(activity)} (asked: ${server.requests})") {
            MainActivity.currentScreen() is ListFragment && shownTracks(activity) == listOf("Nova Lane - City Lights", "Nova Lane - Open Highway")
        }
        assertEquals("Nova Lane", activity.supportActionBar!!.title)
        activity.onBackPressed()
        ShadowLooper.idleMainLooper()

        // The genre grid: a genre opens its chart.
        lateinit var genre: View
        waitFor("the Celtic genre") {
            scrollTo { home -> viewShowing(home, R.id.gr_title, activity.getString(R.string.genre_celtic)) }?.also { genre = it } != null
        }
        (genre.parent as View).performClick()
        waitFor("the Celtic chart, not ${shownTracks(activity)} (asked: ${server.requests})") {
            MainActivity.currentScreen() is ListFragment && shownTracks(activity) == listOf("The Pipers - Celtic Morning")
        }
    }

    /**
     * The popular tiles' header buttons: search opens the search panel, identify the recognition
     * screen (without the microphone, once it is granted), lyrics the current track's lyrics in the player.
     */
    @Test
    fun popularHeaderButtons() {
        val activity = start().get()
        fun button(id: Int) = scrollTo { home -> home.findViewById<View>(id) }!!
        startedScreens()
        shadowOf(activity.application).denyPermissions(Manifest.permission.RECORD_AUDIO)
        button(R.id.php_identify).performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        assertEquals(emptyList<String>(), startedScreens())
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf(ShazamActivity::class.java.name), startedScreens())
        button(R.id.php_identify).performClick()
        assertEquals(listOf(ShazamActivity::class.java.name), startedScreens())

        PlaybackController.playlist = Playlist(tracks = arrayListOf(Track(urlId = "/storage/emulated/0/Music/a.mp3", title = "A", lyrics = "La la la")))
        button(R.id.php_lyrics).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.lyricsFragment != null && activity.supportFragmentManager.findFragmentById(R.id.ma_controls_layout) == activity.lyricsFragment)

        button(R.id.php_search).performClick()
        waitFor("the search panel") { activity.findViewById<View>(R.id.sp_search_panel).visibility == View.VISIBLE }
    }

    /**
     * The popular tiles: the app's own lists, the country's lists from the config's address (here
     * the catalogue's artists) and, last, "More", which opens the country's top hits as a keyword
     * list page. (The country's tiles open YouTube playlists by their ids.)
     */
    @Test
    fun popularTilesOpenTheirLists() {
        val activity = start().get()
        fun titles(list: RecyclerView) = (list.adapter as PopularAdapter).items.map { (it as MediaItem2).title }
        lateinit var tiles: RecyclerView
        waitFor("the Nova Lane tile (asked: ${server.requests})") {
            scrollTo { home -> findView(home, RecyclerView::class.java, PopularAdapter::class.java)?.takeIf { "Nova Lane" in titles(it) } }
                ?.also { tiles = it } != null
        }
        val more = activity.getString(R.string.more)
        assertEquals(more, titles(tiles).last())
        assertTrue(titles(tiles).containsAll(listOf("Nova Lane", "The Milers", "The Pipers")))
        val last = titles(tiles).lastIndex
        tiles.scrollToPosition(last)
        ShadowLooper.idleMainLooper()
        tiles.findViewHolderForAdapterPosition(last)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        val page = findView((ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView, WebView::class.java)!!
        val address = shadowOf(page).lastLoadedUrl
        assertTrue(address, address.startsWith(server.baseUrl() + "/videos?q=") && address.endsWith(activity.getString(R.string.top_hits)))
    }

    companion object {
        val server: WebSources by lazy {
            val folder = Files.createTempDirectory("home").toFile()
            for (name in listOf("Nova Lane - Open Highway", "Nova Lane - City Lights", "The Milers - Night Drive", "The Pipers - Celtic Morning")) {
                File(folder, "$name.mp3").writeBytes(ByteArray(1024))
            }
            WebSources.start(folder)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    /** A genre of the download tab's grid opens the genre's list page. */
    @Test
    fun downloadGenreOpensItsList() {
        val activity = start().get()
        val tabs = activity.findViewById<TabLayout>(R.id.ma_tab_layout)
        tabs.getTabAt(TabConfigHolder.tabConfig!!.titleIds.indexOf(R.string.download))!!.view.performClick()
        ShadowLooper.idleMainLooper()
        val page = pageOf(R.string.download) as DownloadFragment
        val grid = page.requireView().findViewById<RecyclerView>(R.id.d_recycler)
        val name = activity.getString(R.string.genre_hip_hop)
        lateinit var tile: View
        waitFor("the $name tile") { rowShowing(grid, name)?.also { tile = it } != null }
        tile.performClick()
        waitFor("the $name list page") { MainActivity.currentScreen() is ListFragment }
        assertEquals(name, activity.supportActionBar!!.title)
        assertEquals("hh", (MainActivity.currentScreen() as ListFragment).adapter.playlist.keyword)
    }

    /**
     * The home header's country picker: the first commit's list of chart countries is empty (its
     * entries would be read through the hidden text table), so the picker says the answer is invalid
     * instead of opening.
     */
    @Test
    fun chartCountryPickerWithoutCountries() {
        val activity = start().get()
        lateinit var picker: View
        waitFor("the home header") { activity.findViewById<View>(R.id.ht_country_selector)?.also { picker = it } != null }
        picker.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(activity.getString(R.string.invalid_response), ShadowToast.getTextOfLatestToast())
    }
}
