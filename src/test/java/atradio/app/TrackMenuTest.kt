/*
 * Exercises the actions of a track row's menu on list pages of the running app, checking each
 * through the player's queue, system settings, started intents, dialogs, media store rows and
 * files on storage. start() resets the static player playlist and the in-memory media store,
 * registers that store under the media store authority and opens the playlists tab; showPage()
 * then shows tracks made by localTrack() or by hand. menuOf() scrolls a page until the track's row
 * is in view and opens its menu, and pick() invokes one item of it. MediaStoreProvider.rows is a
 * static list shared with other test classes in the same JVM, so start() must run first in each
 * test.
 */
package atradio.app

import android.Manifest
import android.app.TimePickerDialog
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.AlarmClock
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.actions2.PlaybackController
import app.media3.FileUtils
import app.playlist.Playlist
import app.search.TrackListAdapter
import app.track.Track
import atradio.app.PlaylistsTest.Companion.findView
import atradio.app.PlaylistsTest.Companion.rowShowing
import atradio.app.PlaylistsTest.Companion.waitFor
import com.at.MainActivity
import com.at.player.PlayerService
import com.google.android.material.tabs.TabLayout
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import websources.WebSources

/**
 * The menu of a track row (com.applovin.impl.adview.activity.b.m_2 builds it, TrackMenuListener
 * answers it) on list pages of the started app, with tracks made for the run: files on the
 * device's storage and the rows a media store (MediaStoreProvider) keeps for them.
 */
@RunWith(RobolectricTestRunner::class)
class TrackMenuTest {

    /**
     * Runs before anything else in a test: the player's playlist and the provider rows are static,
     * so without this reset a previous test's queue and media store rows would stay. The provider
     * is registered before the app is opened, so any media store call the app makes reaches the
     * in-memory rows. Idling at the end runs the work posted by the tab and permission changes.
     */
    private fun start(): MainActivity {
        // Only the rows are cleared, not lastId, so ids keep rising from test to test; tests
        // always read a row's id from the rows instead of expecting 1.
        MediaStoreProvider.rows.clear()
        PlaybackController.playlist = Playlist()
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        val activity = PlaylistsTest.openPlaylistsTab().first
        shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_AUDIO)
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * Writes a real file "Music/<name>" under external storage (with its folder made when missing)
     * holding "mp3 <title>"; the track's urlId is that file's path, which is what the tests later
     * match against a row's "_data".
     */
    private fun localTrack(name: String, title: String): Track {
        val file = File(Environment.getExternalStorageDirectory(), "Music/$name").apply { parentFile!!.mkdirs(); writeText("mp3 $title") }
        return Track(urlId = file.path, artist = "The Testers", title = title)
    }

    /**
     * The playlist is built in memory and never stored; its title is the only thing list() uses to
     * find the page again.
     */
    private fun showPage(activity: MainActivity, title: String, vararg tracks: Track) {
        val playlist = Playlist()
        playlist.title = title
        playlist.tracks = arrayListOf(*tracks)
        activity.showPlaylist(playlist)
    }

    /** The shown list page: the list whose adapter holds the page's playlist. */
    private fun list(activity: MainActivity, page: String): RecyclerView? = lists(activity.window.decorView).firstOrNull {
        // The cast always holds, since lists() returns only lists with a TrackListAdapter. QUEUE
        // selects the page in queue mode; any other name selects a page not in queue mode whose
        // playlist has that title. isShown skips pages that are built but hidden, such as an
        // earlier page under the current one.
        val adapter = it.adapter as TrackListAdapter
        it.isShown && if (page == QUEUE) adapter.isQueueMode else !adapter.isQueueMode && adapter.playlist.title == page
    }

    /**
     * A depth-first walk of the view tree; once a matching list is found its own children are not
     * searched further.
     */
    private fun lists(view: View): List<RecyclerView> =
        if (view is RecyclerView && view.adapter is TrackListAdapter) listOf(view)
        else if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { lists(view.getChildAt(it)) } else emptyList()

    /**
     * Returns whatever popup Robolectric saw shown last, so the click on the row's more button
     * must open a new popup, else an earlier menu would be returned.
     */
    private fun menuOf(activity: MainActivity, page: String, title: String): PopupMenu {
        lateinit var row: View
        var position = 0
        waitFor("the row of $title") {
            // The page's header (cover art, play controls) comes first: the list is scrolled down
            // a row at a time until the track's row is in view.
            list(activity, page)?.let { it.scrollToPosition(position++ % it.adapter!!.itemCount) }
            ShadowLooper.idleMainLooper()
            // rowShowing gives the row's view or null; the view is kept in row, and the wait ends
            // on the first non-null.
            list(activity, page)?.let { rowShowing(it, title) }?.also { row = it } != null
        }
        row.findViewById<View>(R.id.pi_more).performClick()
        ShadowLooper.idleMainLooper()
        return ShadowPopupMenu.getLatestPopupMenu()
    }

    /**
     * findItem returns null for an id the menu lacks, which fails here; a hidden item fails the
     * isVisible assertion instead of being run. The listener is called directly rather than
     * through a view click, then the main looper is idled so the work the answer posts is done
     * before the test checks it.
     */
    private fun pick(activity: MainActivity, page: String, title: String, itemId: Int) {
        val popup = menuOf(activity, page, title)
        val item = popup.menu.findItem(itemId)
        assertTrue(item.isVisible)
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        ShadowLooper.idleMainLooper()
    }

    /**
     * The device's media store: rows kept in memory, found by id or by one "column = value"
     * condition; a deleted row takes its file with it, as on a device.
     */
    class MediaStoreProvider : ContentProvider() {
        override fun onCreate() = true

        /**
         * The id filter applies only when the URI's last segment is a number: a collection URI
         * such as the external audio one has none, so every row passes it. Only the first "column
         * = ?" or "column = 'text'" in the selection is used, and "?" always takes args[0]; other
         * conditions are ignored. Example: selection "_data = ?" with args ["/s/Music/a.mp3"]
         * keeps the rows whose "_data" is that path, and "title = 'Gamma'" keeps those titled
         * Gamma. A null selection and no id yields all rows.
         */
        private fun matching(uri: Uri, selection: String?, args: Array<out String>?): List<ContentValues> {
            val id = uri.lastPathSegment?.toLongOrNull()
            val condition = selection?.let { Regex("""(\w+)\s*=\s*(\?|'(.*)')""").find(it) }
            return rows.filter { row ->
                (id == null || row.getAsLong("_id") == id) && (condition == null ||
                    row.getAsString(condition.groupValues[1]) == (if (condition.groupValues[2] == "?") args!![0] else condition.groupValues[3]))
            }
        }

        /**
         * Without a projection the cursor has "_id" and "_data"; a requested column a row lacks
         * comes out as null.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val columns = projection ?: arrayOf("_id", "_data")
            val cursor = MatrixCursor(columns)
            matching(uri, selection, args).forEach { row -> cursor.addRow(columns.map { row.get(it) }) }
            return cursor
        }

        override fun getType(uri: Uri) = "audio/mpeg"

        /**
         * The values are copied, so the caller's ContentValues is not changed by the "_data" and
         * "_id" added here. For example, RELATIVE_PATH "Music" and DISPLAY_NAME "echo.mp3" give
         * the file <external storage>/Music/echo.mp3.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val row = ContentValues(values)
            // A new entry (a download) is given its file under the storage's relative path.
            if (!row.containsKey("_data")) {
                row.put("_data", File(Environment.getExternalStorageDirectory(),
                    row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/" + row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).path)
            }
            // The id is raised before use, so the first row ever inserted gets 1; the returned URI
            // is the insert URI with that id appended, which matching() can later resolve back to
            // this row.
            row.put("_id", ++lastId)
            rows.add(row)
            return ContentUris.withAppendedId(uri, lastId)
        }

        /**
         * Every matching row takes all given values, overwriting existing ones; nothing matched
         * means nothing changed and 0 returned.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
            val found = matching(uri, selection, args)
            found.forEach { it.putAll(values) }
            return found.size
        }

        /**
         * Each matched row's file is deleted before the rows go; a file already missing makes no
         * error, since File.delete only returns false.
         */
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
            val found = matching(uri, selection, args)
            found.forEach { File(it.getAsString("_data")).delete() }
            rows.removeAll(found)
            return found.size
        }

        /**
         * single() fails unless exactly one row matches, so a collection URI or unknown id cannot
         * be opened. The parent folder is made because a row just inserted for a download has a
         * path whose file and folder may not exist yet.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            val file = File(matching(uri, null, null).single().getAsString("_data"))
            file.parentFile!!.mkdirs()
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
        }

        companion object {
            /**
             * Read directly by the tests, here and in the shared-files test, to see what the app
             * inserted, updated or deleted.
             */
            val rows = ArrayList<ContentValues>()
            var lastId = 0L
        }
    }

    private companion object {
        /**
         * A page name no real playlist uses: list() takes it to mean the queue page.
         */
        const val QUEUE = "(queue)"
    }

    /**
     * The titles in the player's playlist, in play order.
     */
    private fun queue() = PlaybackController.playlist.tracks.map { it.title }

    @Test
    fun playsNextQueuesMovesAndRemoves() {
        val activity = start()
        showPage(activity, "Tracks", localTrack("a.mp3", "Alpha"), localTrack("b.mp3", "Beta"), localTrack("c.mp3", "Gamma"))
        // An empty queue takes tracks only at its end.
        pick(activity, "Tracks", "Alpha", R.id.tm_add_to_queue)
        pick(activity, "Tracks", "Beta", R.id.tm_add_to_queue)
        waitFor("Alpha and Beta queued") { queue() == listOf("Alpha", "Beta") }
        // Play next puts the track right after the first one: [Alpha, Beta] becomes [Alpha, Gamma,
        // Beta].
        pick(activity, "Tracks", "Gamma", R.id.tm_play_next)
        waitFor("Gamma next") { queue() == listOf("Alpha", "Gamma", "Beta") }

        // The queue (opened from the same menu) lists the player's playlist; its rows move and go.
        pick(activity, "Tracks", "Gamma", R.id.tm_queue)
        // On the queue page: to top turns [Alpha, Gamma, Beta] into [Beta, Alpha, Gamma], to
        // bottom turns it back, and removing Alpha leaves [Gamma, Beta].
        pick(activity, QUEUE, "Beta", R.id.tm_top)
        waitFor("Beta on top") { queue() == listOf("Beta", "Alpha", "Gamma") }
        pick(activity, QUEUE, "Beta", R.id.tm_bottom)
        waitFor("Beta at the bottom") { queue() == listOf("Alpha", "Gamma", "Beta") }
        pick(activity, QUEUE, "Alpha", R.id.tm_remove_from_current_playlist)
        waitFor("Alpha removed") { queue() == listOf("Gamma", "Beta") }
        // A track added while the queue shows comes into it.
        pick(activity, "Tracks", "Alpha", R.id.tm_add_to_queue)
        // Checks the open queue page's own list, not only the player's playlist, so the page shown
        // must follow the change.
        waitFor("Alpha in the open queue") {
            (list(activity, QUEUE)!!.adapter as TrackListAdapter).playlist.tracks.map { it.title } == listOf("Gamma", "Beta", "Alpha")
        }
    }

    /** Set as ringtone: the track's media-store row becomes a ringtone and the phone's ringtone. */
    @Test
    fun setsATrackAsTheRingtone() {
        val activity = start()
        // Without this permission the app would not be allowed to change the system ringtone.
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_SETTINGS)
        val alpha = localTrack("a.mp3", "Alpha")
        showPage(activity, "Tracks", alpha, localTrack("b.mp3", "Beta"))
        pick(activity, "Tracks", "Alpha", R.id.tm_ringtone)
        waitFor("the ringtone") { Settings.System.getString(activity.contentResolver, Settings.System.RINGTONE) != null }
        // single() also proves the app made exactly one row for the file, since start() emptied
        // the store.
        val row = MediaStoreProvider.rows.single { it.getAsString("_data") == alpha.urlId }
        assertEquals(true, row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE))
        // The expected value is the audio content URI for the file's volume with the row's id
        // appended.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(alpha.urlId)!!, row.getAsLong("_id")).toString(),
            Settings.System.getString(activity.contentResolver, Settings.System.RINGTONE))
    }

    /** Set as alarm: the track becomes the alarm sound, or an alarm at a picked time rings with it. */
    @Test
    fun setsATrackAsTheAlarmSoundOrAnAlarmAtATime() {
        val activity = start()
        val beta = localTrack("b.mp3", "Beta")
        showPage(activity, "Tracks", localTrack("a.mp3", "Alpha"), beta)
        pick(activity, "Tracks", "Beta", R.id.tm_alarm)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        waitFor("the alarm sound") { Settings.System.getString(activity.contentResolver, Settings.System.ALARM_ALERT) != null }
        val row = MediaStoreProvider.rows.single { it.getAsString("_data") == beta.urlId }
        assertEquals(true, row.getAsBoolean(MediaStore.Audio.Media.IS_ALARM))
        val sound = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(beta.urlId)!!, row.getAsLong("_id")).toString()
        assertEquals(sound, Settings.System.getString(activity.contentResolver, Settings.System.ALARM_ALERT))

        pick(activity, "Tracks", "Beta", R.id.tm_alarm)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        ShadowLooper.idleMainLooper()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        // The picked hour and minute must come back unchanged in the alarm intent's extras: 6 and
        // 45.
        picker.updateTime(6, 45)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The alarm intent reuses the content URI checked above as its ringtone and the track's
        // title as its message.
        val alarm = shadowOf(activity).nextStartedActivity
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.action)
        assertEquals(6, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1))
        assertEquals(45, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1))
        assertEquals("Beta", alarm.getStringExtra(AlarmClock.EXTRA_MESSAGE))
        assertEquals(sound, alarm.getStringExtra(AlarmClock.EXTRA_RINGTONE))
    }

    /** Delete, on the offline tab: a downloaded file goes, with its media-store row, once confirmed. */
    @Test
    fun deletesADownloadedFile() {
        val activity = start()
        // The fourth tab, the offline one in the tab order StartTest checks.
        activity.findViewById<TabLayout>(R.id.ma_tab_layout).getTabAt(3)!!.select()
        ShadowLooper.idleMainLooper()
        val gamma = localTrack("c.mp3", "Gamma").apply { markDownloaded() }
        val file = File(gamma.urlId)
        // The row is put in first, so the delete has both a file and a media store row to remove.
        activity.contentResolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.path)!!, ContentValues().apply {
            put(MediaStore.Audio.Media.DATA, file.path); put(MediaStore.Audio.Media.TITLE, "Gamma") })
        showPage(activity, "Tracks", localTrack("a.mp3", "Alpha"), gamma)
        pick(activity, "Tracks", "Gamma", R.id.tm_delete)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        // The file is still there while the confirmation shows: deleting waits for the positive
        // button.
        assertTrue(file.exists())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the file to go") { !file.exists() && MediaStoreProvider.rows.none { it.getAsString("_data") == file.path } }
    }

    /** Share: a file on the device goes as its media-store stream, a remote track as a link text. */
    @Test
    fun sharesATrackOrItsLink() {
        val activity = start()
        val alpha = localTrack("a.mp3", "Alpha")
        // The row's id comes from the URI the insert returns, as the provider appends it.
        val id = ContentUris.parseId(activity.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Audio.Media.DATA, alpha.urlId); put(MediaStore.Audio.Media.TITLE, "Alpha") })!!)
        showPage(activity, "Tracks", alpha, Track(urlId = "https://hearthis.at/testband/delta/listen", artist = "Testband", title = "Delta", providerType = 90))
        pick(activity, "Tracks", "Alpha", R.id.tm_share)
        // The share goes through a chooser; the send intent is the chooser's EXTRA_INTENT.
        val file = shadowOf(activity.application).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, file.action)
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), file.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertTrue(file.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("Alpha"))

        pick(activity, "Tracks", "Delta", R.id.tm_share)
        val link = shadowOf(activity.application).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", link.type)
        // The text holds the title and artist, quoted and joined by a dash.
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT)!!.contains("\"Delta-Testband\""))
    }

    /** Cast: a video's menu hands its link to the app the user picks to play it on a TV. */
    @Test
    fun castsAVideoToAnotherApp() {
        val activity = start()
        showPage(activity, "Videos", Track(urlId = "abcdefghijk", artist = "Blue Band", title = "Deep Water", durationText = "3:20"))
        pick(activity, "Videos", "Deep Water", R.id.tm_cast_external)
        lateinit var chooser: Intent
        // Started intents are taken one by one and any that is not a chooser is skipped, until the
        // chooser comes.
        waitFor("the cast chooser") { shadowOf(activity.application).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }?.also { chooser = it } != null }
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://youtu.be/abcdefghijk"), view.data)
        assertEquals("video/*", view.type)
    }

    /** Provider info names the track's site and opens its page; go to artist opens the artist's list. */
    @Test
    fun showsProviderInfoAndGoesToTheArtist() {
        val activity = start()
        showPage(activity, "Tracks", localTrack("a.mp3", "Alpha"), Track(urlId = "https://hearthis.at/testband/delta/listen", artist = "Testband", title = "Delta", providerType = 90))
        pick(activity, "Tracks", "Delta", R.id.tm_provider_info)
        val info = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialogText(info).contains("hearthis.at"))
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Confirming the info dialog opens a second dialog holding a web view; the page loaded is
        // the track's link without its trailing "/listen".
        val page = findView((ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView, WebView::class.java)!!
        assertEquals("https://hearthis.at/testband/delta", shadowOf(page).lastLoadedUrl)

        pick(activity, "Tracks", "Delta", R.id.tm_go_to_artist)
        // The artist's list is titled from the link's path segment, lower-case as there, not from
        // the artist field "Testband".
        waitFor("the artist's list") { activity.supportActionBar?.title?.toString() == "testband" }
    }

    private fun dialogText(dialog: AlertDialog): String =
        texts(dialog.window!!.decorView).joinToString(" ")

    private fun texts(view: View): List<String> =
        if (view is TextView) listOf(view.text.toString())
        else if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()

    /**
     * Download, from the local web stand-in: the file goes into the media store (a published audio
     * entry) and the track is marked downloaded with its path. A video (YouTube) track is offered
     * no download, only a search of the download sources.
     */
    @Test
    fun downloadsATrackToTheMediaStore() {
        // A temp file is made and replaced by a folder of the same name, giving a fresh folder to
        // serve.
        val served = File.createTempFile("web", "").apply { delete(); mkdirs() }
        // 40,000 varied bytes, so a partial or altered copy fails the byte comparison below.
        val bytes = ByteArray(40_000) { (it * 7 % 251).toByte() }
        File(served, "echo.mp3").writeBytes(bytes)
        val web = WebSources.start(served)
        try {
            val activity = start()
            val echo = Track(urlId = web.fileUrl("echo.mp3"), artist = "Testband", title = "Echo", providerType = 90)
            showPage(activity, "Tracks", echo, Track(urlId = "abcdefghijk", artist = "Someone", title = "Clip"))
            // The video track's menu is only read, not used: download is hidden for it and the
            // similar-download item shown.
            val clip = menuOf(activity, "Tracks", "Clip").menu
            assertFalse(clip.findItem(R.id.tm_download).isVisible)
            assertTrue(clip.findItem(R.id.tm_download_similar).isVisible)

            pick(activity, "Tracks", "Echo", R.id.tm_download)
            waitFor("the downloaded toast") {
                ShadowToast.getTextOfLatestToast()?.toString() == activity.getString(R.string.file_downloaded_for_offline_listening)
            }
            // The row is named after the served file, and IS_PENDING false means the entry was
            // published once the copy finished.
            val row = MediaStoreProvider.rows.single { it.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) == "echo.mp3" }
            assertEquals(false, row.getAsBoolean(MediaStore.MediaColumns.IS_PENDING))
            assertEquals(true, row.getAsBoolean(MediaStore.Audio.Media.IS_MUSIC))
            assertArrayEquals(bytes, File(row.getAsString("_data")).readBytes())
            assertTrue(echo.isDownloaded())
            // The downloaded path follows the web link and the "_T:_" marker; the next test splits
            // urlId there to get it.
            assertTrue(echo.urlId.startsWith(web.fileUrl("echo.mp3") + "_T:_"))
        } finally {
            web.stop()
        }
    }

    /**
     * A track downloaded from its menu plays offline from the path saved for it (its media
     * store entry), then goes from the offline tab's menu: file, entry and its downloaded state.
     */
    @Test
    @Config(shadows = [RealTimeAudioTrack::class])
    fun aDownloadPlaysOfflineFromItsPathThenIsDeleted() {
        val served = File.createTempFile("web", "").apply { delete(); mkdirs() }
        PlaybackTest.wav(File(served, "echo.wav"), 5)
        val web = WebSources.start(served)
        // The prefix of feed ids (else a long id, a path too, counts as one), as PlaybackTest sets it.
        File(RuntimeEnvironment.getApplication().filesDir, "firebase_remote_config.json").writeText("""{"idPrefix": "FEED_"}""")
        // One external storage a process, as on a device: the app keeps its folders from their first use.
        ShadowEnvironment.setExternalStorageDirectory(File(FileUtils.musicDir).parentFile!!.parentFile!!.toPath())
        val activity = start()
        val echo = Track(urlId = web.fileUrl("echo.wav"), artist = "Testband", title = "Echo", providerType = 90)
        showPage(activity, "Tracks", echo)
        pick(activity, "Tracks", "Echo", R.id.tm_download)
        waitFor("the download") { echo.isDownloaded() }
        // Stopping the server here means the play below can only come from the downloaded copy.
        web.stop()
        val path = echo.urlId.substringAfter("_T:_")
        val id = MediaStoreProvider.rows.single { it.getAsString("_data") == path }.getAsLong("_id")
        PlaybackController.loadPlaylist(Playlist(tracks = arrayListOf(echo)), 1, 0, 0L)
        // Playing must use the media store URI of the download's row, not its file path or web
        // link.
        PlaybackTest.waitFor("the download to play") { PlayerService.playerManager?.isPlaying() == true &&
            PlaybackTest.player.currentMediaItem?.localConfiguration?.uri.toString() == "content://media/external/audio/media/$id" }

        activity.findViewById<TabLayout>(R.id.ma_tab_layout).getTabAt(3)!!.select()
        showPage(activity, "Downloads", echo)
        pick(activity, "Downloads", "Echo", R.id.tm_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Besides the file, the whole store must be empty and the track no longer temporary.
        waitFor("the file to go") { !File(path).exists() && MediaStoreProvider.rows.isEmpty() && !echo.isTemporaryTrack }
        // Deleting restores the track's urlId to its plain web link.
        assertEquals(web.fileUrl("echo.wav"), echo.urlId)
    }
}
