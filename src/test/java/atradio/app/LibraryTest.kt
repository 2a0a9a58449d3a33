package atradio.app

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.actions.DatabaseHelper
import app.actions2.PlaybackController
import app.playlist.Playlist
import app.tabs.TabConfigHolder
import atradio.app.PlaylistsTest.Companion.waitFor
import com.at.MainActivity
import com.at.components.options.Options
import com.at.player.PlayerService
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import android.view.MenuItem
import android.widget.ListView
import app.browse.FoldersPageFragment
import app.browse.FolderTabAdapter
import org.robolectric.shadows.ShadowPopupMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.SortDialogFragment
import app.library.OfflinePageFragment
import app.ui.tracks.TracksPageFragment
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The offline tab's local library: its lists, shuffle and sort, the album / artist / genre
 * item menu and the folder browser, over a media store filled for the run.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {

    /** The device's media store: audio and video rows, and the genres of the audio. */
    class MediaStoreProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val cursor = MatrixCursor(projection)
            val rows = when {
                uri.pathSegments.takeLast(2) == listOf("audio", "media") -> audio
                uri.pathSegments.takeLast(2) == listOf("video", "media") -> video
                uri.pathSegments.takeLast(2) == listOf("all", "members") -> genreMembers
                uri.pathSegments.takeLast(2) == listOf("audio", "genres") -> genres
                else -> emptyList()
            }
            rows.forEach { cursor.addRow(it) }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        companion object {
            val audio = ArrayList<Array<Any>>()
            val video = ArrayList<Array<Any>>()
            val genres = ArrayList<Array<Any>>()
            val genreMembers = ArrayList<Array<Any>>()
        }
    }

    private lateinit var activity: MainActivity
    private val root get() = File(activity.filesDir, "storage/emulated/0")

    private fun file(path: String) = File(root, path).apply { parentFile!!.mkdirs(); writeText("x") }.path

    /** Starts the app with media access and a library of three songs in two folders and one video. */
    private fun startWithLibrary() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        MediaStoreProvider.run { listOf(audio, video, genres, genreMembers).forEach { it.clear() } }
        DatabaseHelper.instance = null
        Options.countryCode = "US"
        PlaybackController.playlist = Playlist()
        // The options are the state of one JVM, shared with earlier tests: a first start (songs, no order).
        Options.localPageIndex = 0
        Options.localTracksOrder = 0
        Options.folder = ""
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // _id, title, duration, data, date_modified, album_id, album, artist
        MediaStoreProvider.audio.add(arrayOf(1L, "Alpha", 1000L, file("Music/Rock/alpha.mp3"), 3L, 1L, "First", "Ann"))
        MediaStoreProvider.audio.add(arrayOf(2L, "Beta", 1000L, file("Music/Rock/beta.mp3"), 2L, 1L, "First", "Ann"))
        MediaStoreProvider.audio.add(arrayOf(3L, "Gamma", 1000L, file("Music/Jazz/gamma.mp3"), 1L, 2L, "Second", "Bob"))
        MediaStoreProvider.genres.add(arrayOf(1L, "Rock"))
        MediaStoreProvider.genres.add(arrayOf(2L, "Jazz"))
        MediaStoreProvider.genreMembers.add(arrayOf(1L, 1L))
        MediaStoreProvider.genreMembers.add(arrayOf(2L, 1L))
        MediaStoreProvider.genreMembers.add(arrayOf(3L, 2L))
        // _id, title, duration, data, date_modified, album, artist
        MediaStoreProvider.video.add(arrayOf(4L, "Clip", 1000L, file("Movies/clip.mp4"), 4L, "", ""))
        activity.contentResolver.notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null)
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)
        waitFor("the scan") {
            DatabaseHelper.getInstance(activity).readableDatabase.rawQuery("select count(*) from track where file_name like '/%'", null)
                .use { it.moveToFirst(); it.getInt(0) == 4 }
        }
    }

    private fun openOfflineTab() {
        val tabs = activity.findViewById<TabLayout>(R.id.ma_tab_layout)
        tabs.getTabAt(TabConfigHolder.tabConfig!!.titleIds.indexOf(R.string.offline_c_application))!!.view.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun page(): Fragment? = TabConfigHolder.tabConfig!!.fragmentFor(R.string.offline_c_application)!!
        .childFragmentManager.findFragmentById(R.id.hosted_fragment_container)

    /** Clicks [view] and lets the main looper run what it posted. */
    private fun click(view: View) {
        view.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun chip(id: Int) = click(page()!!.requireView().findViewById(id))

    /** The titles the songs (or videos) page lists, once [count] of them are read. */
    private fun listed(count: Int): List<String> {
        var titles = emptyList<String>()
        waitFor("$count listed tracks") {
            val adapter = (page() as? TracksPageFragment)?.contentHolder?.adapter
            titles = adapter?.playlist?.tracks?.map { it.title }.orEmpty()
            titles.size == count && adapter!!.itemCount > 0
        }
        return titles
    }

    /** The names the albums / artists / genres page shows. */
    private fun grouped(): List<String> {
        var names = emptyList<String>()
        waitFor("the grouped page") {
            val list = (page() as? OfflinePageFragment)?.view?.findViewById<RecyclerView>(R.id.ofp_recycler)
            names = (0 until (list?.childCount ?: 0)).map { list!!.getChildAt(it).findViewById<TextView>(R.id.of_title).text.toString() }
            names.isNotEmpty()
        }
        return names
    }

    /** The rows of the folder browser's list (all of them, laid out or not): their names. */
    private fun folderRows(): List<String> {
        val list = page()!!.requireView().findViewById<RecyclerView>(R.id.ff_folder_recycler)
        return (list.adapter as? FolderTabAdapter)?.items?.map { it.name }.orEmpty()
    }

    private fun folderRow(name: String): View {
        val list = page()!!.requireView().findViewById<RecyclerView>(R.id.ff_folder_recycler)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.ff_name).text == name }
    }

    private fun awaitFolderRows(expected: List<String>): List<String> {
        try { waitFor("folder rows $expected") { folderRows() == expected } } catch (e: AssertionError) { }
        return folderRows()
    }

    /** Picks the item titled [title] in the popup menu (appcompat's) open on the screen. */
    private fun pickInPopupWindow(title: String) {
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val list = PlaylistsTest.findView(popup.contentView, ListView::class.java)!!
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title.toString() == title }
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        ShadowLooper.idleMainLooper()
    }

    private fun queue() = PlaybackController.playlist.tracks.map { it.title }

    @Test
    fun libraryPagesShuffleAndSort() {
        startWithLibrary()
        openOfflineTab()
        // Songs first: the library's audio files, not its video.
        assertEquals(listOf("Alpha", "Beta", "Gamma"), listed(3).sorted())

        // Shuffle all plays the listed songs, shuffled.
        click(page()!!.requireView().findViewById(R.id.lcs_shuffle_all_text))
        assertEquals(listOf("Alpha", "Beta", "Gamma"), queue().sorted())
        assertTrue(Options.shuffle)

        // Sort: by name, Z to A; the order is kept, named on the label, and the list follows it.
        click(page()!!.requireView().findViewById(R.id.lcs_sort))
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<SortDialogFragment>().single().requireView()
        dialog.findViewById<RadioButton>(R.id.ds_sort_order_name).performClick()
        dialog.findViewById<RadioButton>(R.id.ds_direction_dsc).performClick()
        click(dialog.findViewById(R.id.ds_apply))
        assertEquals(2, Options.localTracksOrder)
        assertEquals(activity.getString(R.string.z_to_a_c_sort_order), page()!!.requireView().findViewById<TextView>(R.id.lcs_sort_desc).text)
        waitFor("Z to A") { (page() as TracksPageFragment).contentHolder!!.adapter.playlist.tracks.map { it.title } == listOf("Gamma", "Beta", "Alpha") }

        // The chips: videos, albums, artists, genres (the video has none of these: unknown), folders.
        chip(R.id.lc_videos)
        assertEquals(listOf("Clip"), listed(1))
        val unknown = activity.getString(R.string.unknown)
        chip(R.id.lc_albums)
        assertEquals(listOf(unknown, "First", "Second"), grouped())
        chip(R.id.lc_artists)
        assertEquals(listOf(unknown, "Ann", "Bob"), grouped())
        chip(R.id.lc_genres)
        assertEquals(listOf(unknown, "Jazz", "Rock"), grouped())
        chip(R.id.lc_folders)
        assertTrue(page() is FoldersPageFragment)
        chip(R.id.lc_songs)
        assertEquals(listOf("Gamma", "Beta", "Alpha"), listed(3))

        // A song added to the device shows in the list once the library is rescanned.
        MediaStoreProvider.audio.add(arrayOf(5L, "Delta", 1000L, file("Music/Jazz/delta.mp3"), 5L, 2L, "Second", "Bob"))
        activity.contentResolver.notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null)
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(listOf("Gamma", "Delta", "Beta", "Alpha"), listed(4))

        // The screen made again with the sort dialog open: the songs page comes back, the dialog closes.
        click(page()!!.requireView().findViewById(R.id.lcs_sort))
        activity = PlaylistsTest.recreated(activity)
        fun shown(fm: FragmentManager): List<Fragment> = fm.fragments.filter { it.isAdded }.flatMap { listOf(it) + shown(it.childFragmentManager) }
        waitFor("the songs page") { shown(activity.supportFragmentManager).any { it is TracksPageFragment } }
        assertTrue(shown(activity.supportFragmentManager).none { it is SortDialogFragment })
    }

    @Test
    fun albumArtistGenreMenus() {
        startWithLibrary()
        openOfflineTab()
        listed(3)
        /** Opens the menu of the grouped page's entry [name] and picks [item] in it. */
        fun pick(name: String, item: Int) {
            val list = (page() as OfflinePageFragment).requireView().findViewById<RecyclerView>(R.id.ofp_recycler)
            val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.of_title).text == name }
            click(row.findViewById(R.id.of_more))
            pickInPopupWindow(activity.getString(item))
        }
        chip(R.id.lc_albums)
        grouped()
        pick("First", R.string.play)
        assertEquals(listOf("Alpha", "Beta"), queue().sorted())
        chip(R.id.lc_artists)
        grouped()
        pick("Bob", R.string.add_to_queue)
        assertEquals(listOf("Alpha", "Beta", "Gamma"), queue().sorted())
        assertEquals("Gamma", queue().last())
        chip(R.id.lc_genres)
        grouped()
        pick("Jazz", R.string.play)
        assertEquals(listOf("Gamma"), queue())
    }

    @Test
    fun folderTreeAndItsMenu() {
        startWithLibrary()
        openOfflineTab()
        listed(3)
        chip(R.id.lc_folders)
        // The tree starts at the folder the library's folders share.
        assertEquals(listOf("Movies", "Music"), awaitFolderRows(listOf("Movies", "Music")))
        click(folderRow("Music"))
        assertEquals(listOf("Jazz", "Rock"), awaitFolderRows(listOf("Jazz", "Rock")))
        click(folderRow("Rock"))
        assertEquals(listOf("alpha.mp3", "beta.mp3"), awaitFolderRows(listOf("alpha.mp3", "beta.mp3")))
        // A file added to the device shows in its folder once the library is rescanned.
        MediaStoreProvider.audio.add(arrayOf(5L, "Carol", 1000L, file("Music/Rock/carol.mp3"), 5L, 1L, "First", "Ann"))
        activity.contentResolver.notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null)
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)
        waitFor("the new file's row") { folderRows().sorted() == listOf("alpha.mp3", "beta.mp3", "carol.mp3") }
        // A file's menu: add it to the queue.
        PlaybackController.playlist = Playlist()
        click(folderRow("alpha.mp3").findViewById(R.id.ff_more))
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        val addToQueue = menu.menu.findItem(R.id.mnf_add_to_queue)
        assertTrue(addToQueue.isVisible)
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(addToQueue)
        waitFor("the file queued") { queue() == listOf("Alpha") }
        // A file plays the folder from it.
        click(folderRow("beta.mp3"))
        assertEquals(listOf("Alpha", "Beta", "Carol"), queue())
        assertEquals(1, Options.playlistPosition)
        // Sort, by name Z to A: the folder's rows follow it.
        click(page()!!.requireView().findViewById(R.id.lcs_sort_desc))
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<SortDialogFragment>().single().requireView()
        dialog.findViewById<RadioButton>(R.id.ds_sort_order_name).performClick()
        dialog.findViewById<RadioButton>(R.id.ds_direction_dsc).performClick()
        click(dialog.findViewById(R.id.ds_apply))
        assertEquals(listOf("carol.mp3", "beta.mp3", "alpha.mp3"), awaitFolderRows(listOf("carol.mp3", "beta.mp3", "alpha.mp3")))
        assertEquals(activity.getString(R.string.z_to_a_c_sort_order), page()!!.requireView().findViewById<TextView>(R.id.lcs_sort_desc).text)
        // Up: back to the parent folder.
        click(page()!!.requireView().findViewById(R.id.go_to_parent))
        assertEquals(listOf("Jazz", "Rock"), awaitFolderRows(listOf("Jazz", "Rock")))
    }
}
