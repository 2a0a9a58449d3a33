package atradio.app

import atradio.app.LibraryTest.MediaStoreProvider
import android.provider.MediaStore
import app.actions.DatabaseHelper
import com.at.MainActivity
import com.at.components.options.Options
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * A change in the media store makes the started app rescan it and bring the track table in
 * line: a new audio file is added, a file that is gone is removed.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryScanTest {

    private fun libraryFiles(activity: MainActivity): List<String> {
        val db = DatabaseHelper.getInstance(activity).readableDatabase
        db.rawQuery("select file_name from track where file_name like '/%' order by file_name", null).use { c ->
            return List(c.count) { c.moveToPosition(it); c.getString(0) }
        }
    }

    private fun awaitLibrary(activity: MainActivity, expected: List<String>): List<String> {
        val end = System.currentTimeMillis() + 10_000
        var files = libraryFiles(activity)
        while (files != expected && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
            files = libraryFiles(activity)
        }
        return files
    }

    @Test
    fun mediaStoreChangesReachTheLibrary() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        Options.countryCode = "us"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        // Only files that are on the disk come in.
        val song = java.io.File(activity.filesDir, "Music/song.mp3").apply { parentFile!!.mkdirs(); writeText("mp3") }.path
        // _id, title, duration, data, date_modified, album_id, album, artist
        MediaStoreProvider.audio.add(arrayOf(1L, "Song", 1000L, song, 1L, 1L, "Album", "Artist"))
        activity.contentResolver.notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null)
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(listOf(song), awaitLibrary(activity, listOf(song)))

        MediaStoreProvider.audio.clear()
        activity.contentResolver.notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null)
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(emptyList<String>(), awaitLibrary(activity, emptyList()))
    }
}
