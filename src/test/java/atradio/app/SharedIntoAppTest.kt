package atradio.app

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import app.actions.DatabaseHelper
import app.actions.DbExecutors
import app.actions2.PlaybackController
import app.database.PlaylistRepository
import app.media3.MediaUtils
import app.playlist.Playlist
import app.search.ListFragment
import app.search.SearchLauncher
import app.search.TrackListAdapter
import app.share.IntentRouter
import atradio.app.PlaylistsTest.Companion.findView
import atradio.app.PlaylistsTest.Companion.waitFor
import com.at.MainActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import dbaccess.Db
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import websources.WebSources
import java.io.File
import java.security.Permission
import java.nio.file.Files

/**
 * Links, text and files sent to the running app (ACTION_SEND / ACTION_VIEW into MainActivity, as
 * the manifest routes them), handled by app.share.IntentRouter. The web pages come from the local
 * web stand-in, found through the remote config (SearchTest's and PlaylistImportTest's settings).
 */
@RunWith(RobolectricTestRunner::class)
class SharedIntoAppTest {

    /** SearchTest's and PlaylistImportTest's config together, and where a video's details are read. */
    @Before
    fun pointTheAppAtTheServers() {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "firebase_remote_config.json")
        PlaylistImportTest().pointTheAppAtTheServer()
        val config = JSONObject(file.readText())
        SearchTest().pointTheAppAtTheServer()
        val search = JSONObject(file.readText())
        search.keys().forEach { config.put(it, search.get(it)) }
        config.put("videoInfoUrl", server.fileUrl(""))
        file.writeText(config.toString())
        DatabaseHelper.instance = null
        SearchLauncher.lastSearchQuery = ""
    }

    /** The app running, then [intent] sent to it (the activity is single-task: it gets the intent anew). */
    fun send(intent: Intent): MainActivity {
        val controller: ActivityController<MainActivity> = MainScreenTest.start()
        controller.newIntent(intent)
        ShadowLooper.idleMainLooper()
        return controller.get()
    }

    private fun sendText(text: String) =
        send(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text))

    /** The tracks of the list page shown now, as "artist - title". */
    private fun shownTracks(activity: MainActivity): List<String> {
        val list = findView(activity.window.decorView, RecyclerView::class.java, TrackListAdapter::class.java)
            ?: return emptyList()
        return (list.adapter as TrackListAdapter).playlist.tracks.map { it.artist + " - " + it.title }
    }

    private fun awaitTracks(activity: MainActivity, expected: List<String>) =
        waitFor("$expected, not ${shownTracks(activity)} (asked: ${SearchTest.server.requests} ${server.requests})") {
            MainActivity.currentScreen() is ListFragment && shownTracks(activity) == expected
        }

    @Test
    fun sharedTextIsSearchedFor() {
        val activity = sendText("green field")
        awaitTracks(activity, listOf("The Testers - Green Field"))
    }

    @Test
    fun sharedWebPageSearchesForItsTitle() {
        val activity = sendText("Listen to this: " + server.fileUrl("page.html"))
        awaitTracks(activity, listOf("Red Moon - Blue Night"))
    }

    @Test
    fun sharedPlaylistIdOpensThePlaylist() {
        val activity = sendText(PlaylistImportTest.PLAYLIST_ID)
        awaitTracks(activity, listOf("Nova Lane - Open Highway", "The Milers - Night Drive"))
    }

    /**
     * The app's own video link, opened with the app (the floating player may be drawn): the video's
     * details are read, and the player takes it and shows.
     */
    @Test
    fun videoLinkOpensThePlayerWithTheVideo() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = send(Intent(Intent.ACTION_VIEW, Uri.parse("https://audio-hub.example/play/yt/$VIDEO_ID")))
        waitFor("the player's list, not ${PlaybackController.playlist.tracks.map { it.urlId + " " + it.artist + " - " + it.title }}") {
            PlaybackController.playlist.tracks.map { it.urlId + " " + it.artist + " - " + it.title } == listOf("$VIDEO_ID Blue Band - Wide Open")
        }
        waitFor("the player") { activity.bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED }
        // A link that ends at the player's path holds no video: it is not taken as one.
        assertFalse(IntentRouter.handleVideoLink(activity, "https://audio-hub.example/play/yt"))
    }

    /** The playlists of the playlists tab as stored, with their tracks, by title. */
    private fun storedPlaylists(activity: MainActivity): Map<String, List<String>> {
        val playlists = ArrayList<Playlist>()
        runBlocking { Db.withDatabase(activity) { db -> PlaylistRepository.loadPlaylists(db, playlists) } }
        runBlocking { Db.withDatabase(activity) { db -> playlists.forEach { PlaylistRepository.loadPlaylistTracks(db, it) } } }
        return playlists.associate { it.title to it.tracks.map { t -> t.artist + " - " + t.title } }
    }

    /**
     * Playlist files opened with or sent to the app are stored as new playlists: a .atl (as the app
     * shares them: xor-ed with the app's key) and a .atlt (plain text).
     */
    @Test
    fun playlistFilesAreImported() {
        val bytes = ("1\t\t\tRoad Songs\t\t\n" +
            "aaaaaaaaaa1\t1\tNova Lane\t\tOpen Highway\t\t\t225\n" +
            "bbbbbbbbbb2\t1\tThe Milers\t\tNight Drive\t\t\t250\n").toByteArray()
        MediaUtils.xorInPlace(bytes, MediaUtils.getXorKey())
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "Road Songs.atl").apply { writeBytes(bytes) }
        val controller = MainScreenTest.start()
        val activity = controller.get()
        controller.newIntent(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream"))
        waitFor("the stored playlist") { "Road Songs" in storedPlaylists(activity) }
        assertEquals(listOf("Nova Lane - Open Highway", "The Milers - Night Drive"), storedPlaylists(activity)["Road Songs"])

        val plain = File(RuntimeEnvironment.getApplication().cacheDir, "Night.atlt")
            .apply { writeText("1\t\t\tNight Songs\t\t\nbbbbbbbbbb2\t1\tThe Milers\t\tNight Drive\t\t\t250\n") }
        controller.newIntent(Intent(Intent.ACTION_SEND).setType("application/octet-stream").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(plain)))
        waitFor("the second stored playlist") { "Night Songs" in storedPlaylists(activity) }
        assertEquals(listOf("The Milers - Night Drive"), storedPlaylists(activity)["Night Songs"])
        // Favourites (type 15), the first stored playlist, is left as it was.
        var favourites = -1
        runBlocking { Db.withDatabase(activity) { db ->
            db.rawQuery("select track_count from playlist where type = ?", arrayOf("15")).use { it.moveToFirst(); favourites = it.getInt(0) }
        } }
        assertEquals(0, favourites)
    }

    /**
     * A backup (.atp) opened with the app is copied over the database, and the app ends its process
     * to start again on it. The end is caught here: the test's JVM is the app's process.
     */
    @Test
    fun backupFileReplacesTheDatabase() {
        val backup = File(RuntimeEnvironment.getApplication().cacheDir, "backup.atp").apply { writeText("a backup of the database") }
        val controller = MainScreenTest.start()
        val activity = controller.get()
        val previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        val ended = try {
            controller.newIntent(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(backup), "application/octet-stream"))
            null
        } catch (e: Throwable) {
            generateSequence(e) { it.cause }.filterIsInstance<SecurityException>().firstOrNull()?.message
        } finally {
            System.setSecurityManager(previous)
        }
        assertEquals("exit 0", ended)
        assertEquals("a backup of the database", File(DbExecutors.getDatabasePath(activity)).readText())
    }

    /** What the file of a media store row holds so far ("" before the copy has made it: the row comes first). */
    fun copied(row: android.content.ContentValues): String =
        File(row.getAsString("_data")).takeIf { it.exists() }?.readText() ?: ""

    companion object {
        const val VIDEO_ID = "vidwideopen"

        /** The video's details (as the video site answers them) and a web page, served as files. */
        val server: WebSources by lazy {
            val folder = Files.createTempDirectory("shared").toFile()
            File(folder, VIDEO_ID).writeText("{\"title\":\"Blue Band - Wide Open\",\"author_name\":\"Blue Band\"}")
            File(folder, "page.html").writeText("<html><head><title>Red Moon - Blue Night</title></head><body></body></html>")
            WebSources.start(folder)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            server.stop()
            SearchTest.stopServer()
            PlaylistImportTest.stopServer()
        }
    }
}

/** The shared files, in a JVM of its own (the player keeps its state in static objects, as in a process). */
@RunWith(RobolectricTestRunner::class)
class SharedFilesTest {
    private val sharing = SharedIntoAppTest()

    @Before
    fun pointTheAppAtTheServers() = sharing.pointTheAppAtTheServers()

    /**
     * An audio file (then a video file) shared to the app is copied into the device's music (a media
     * store entry) and the player takes it and shows. (The copy's name goes through MediaTextUtils.sanitizeFileName,
     * whose pattern is blank in the first commit: the name comes out with "_" between its letters.)
     */
    @Test
    fun sharedAudioAndVideoFilesAreAddedAndPlayed() {
        // The copy closes a ParcelFileDescriptor, which Robolectric's file descriptor interceptor
        // does by reflection into java.io: surefire's argLine opens it to the tests.
        TrackMenuTest.MediaStoreProvider.rows.clear()
        Robolectric.setupContentProvider(TrackMenuTest.MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES)
        val shared = File(RuntimeEnvironment.getApplication().cacheDir, "evening_song.mp3").apply { writeText("mp3 evening") }
        val activity = sharing.send(Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)))
        waitFor("the copy in the media store") {
            TrackMenuTest.MediaStoreProvider.rows.singleOrNull()?.let { sharing.copied(it) } == "mp3 evening"
        }
        waitFor("the player's list, not ${PlaybackController.playlist.tracks.map { it.title }}") {
            PlaybackController.playlist.tracks.map { it.title } == listOf("evening_song.mp3")
        }
        waitFor("the player") { activity.bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED }

        // A video file the same way, played before what the player held.
        val clip = File(RuntimeEnvironment.getApplication().cacheDir, "clip.mp4").apply { writeText("mp4 clip") }
        sharing.send(Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(clip)))
        waitFor("the video's copy") { TrackMenuTest.MediaStoreProvider.rows.any { sharing.copied(it) == "mp4 clip" } }
        waitFor("the player's list, not ${PlaybackController.playlist.tracks.map { it.title }}") {
            PlaybackController.playlist.tracks.map { it.title } == listOf("clip.mp4", "evening_song.mp3")
        }

        // The audio file shared again plays its stored copy; it is not copied a second time.
        sharing.send(Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)))
        waitFor("the player's list, not ${PlaybackController.playlist.tracks.map { it.title }}") {
            PlaybackController.playlist.tracks.map { it.title } == listOf("evening_song.mp3", "clip.mp4", "evening_song.mp3")
        }
        assertEquals(2, TrackMenuTest.MediaStoreProvider.rows.size)
    }

    companion object {
        @AfterClass
        @JvmStatic
        fun stopServers() = SharedIntoAppTest.stopServers()
    }
}
