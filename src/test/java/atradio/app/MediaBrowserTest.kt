package atradio.app

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.media.MediaBrowserServiceCompat
import app.actions2.PlaybackController
import app.media3.MediaUtils
import atradio.app.PlaybackTest.Companion.player
import atradio.app.PlaybackTest.Companion.startPlaying
import atradio.app.PlaybackTest.Companion.waitFor
import com.at.player.PlayerService
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import websources.WebSources

/**
 * A media browser (Android Auto, the Assistant) connects to the player service, lists its
 * root and the radio, trending, local files and queue folders, plays a browsed track and plays from a search.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class MediaBrowserTest {
    @Test
    fun browserListsAndPlays() {
        // the radio and trending folders read lists of the web stand-in, at the config's addresses
        val served = File.createTempFile("web", "").apply { delete(); mkdirs() }
        for (name in listOf("Radio Band - Morning Show", "Night Owls - Late Hour")) File(served, "$name.mp3").writeBytes(ByteArray(1024))
        val web = WebSources.start(served)
        web.tabKey = MediaUtils.getXorKey()
        val activity = startPlaying(config = """, "radioUrl": "${web.baseUrl()}/lists/artist/Radio%20Band",""" +
            """ "homeUrlPrefix": "${web.baseUrl()}/lists/songs/"""")
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES)
        val component = ComponentName(activity, PlayerService::class.java)
        val browser = MediaBrowserCompat(activity, component, MediaBrowserCompat.ConnectionCallback(), null)
        browser.connect()
        waitFor("the connection") { browser.isConnected }
        assertEquals("__ROOT__", browser.root)
        assertTrue(browser.extras!!.getBoolean("android.media.browse.SEARCH_SUPPORTED"))

        val children = HashMap<String, List<MediaBrowserCompat.MediaItem>>()
        val subscription = object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, items: List<MediaBrowserCompat.MediaItem>) {
                children[parentId] = items
            }
        }
        fun open(id: String): List<String> {
            browser.subscribe(id, subscription)
            waitFor("the folder $id") { children.containsKey(id) }
            return children[id]!!.map { it.description.title.toString() }
        }
        // presets (radio), playlists (trending), local files (storage may be read) and the queue
        browser.subscribe("__ROOT__", subscription)
        waitFor("the root") { children.containsKey("__ROOT__") }
        assertEquals(listOf("radio", "trending", "local", "queue"), children["__ROOT__"]!!.map { it.mediaId })
        val queue = open("queue")
        assertEquals(setOf("One", "Two", "Three"), queue.toSet())
        assertEquals(listOf("One", "Two", "Three"), open("local"))

        // the session's callbacks, as the car or the Assistant calls them
        val session = PlayerService.instance!!.mediaSession!!
        val impl = MediaSessionCompat::class.java.getDeclaredField("mImpl").apply { isAccessible = true }.get(session)
        val callback = impl.javaClass.getMethod("getCallback").apply { isAccessible = true }.invoke(impl) as MediaSessionCompat.Callback
        // a track picked in the local files folder plays within that folder
        callback.onPlayFromMediaId(children["local"]!![1].mediaId, null)
        waitFor("the picked track") {
            PlaybackController.getCurrentTrack().title == "Two" && PlayerService.playerManager!!.isPlaying() &&
                player.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/2")
        }
        assertEquals(listOf("One", "Two", "Three"), PlaybackController.playlist.tracks.map { it.title })
        // "play music" (a search without words) plays the stored tracks from the first
        callback.onPlayFromSearch("", null)
        waitFor("the stored tracks") {
            com.at.components.options.Options.playlistPosition == 0 && PlayerService.playerManager!!.isPlaying() &&
                PlaybackController.playlist.tracks.map { it.title }.toSet() == setOf("One", "Two", "Three")
        }
        browser.unsubscribe("queue")
        children.remove("queue")
        assertEquals(open("queue"), PlaybackController.playlist.tracks.map { it.title })
        assertEquals(listOf("Morning Show"), open("radio"))
        // the chart country in capitals, as MainScreenTest.start explains (the hidden key table)
        com.at.components.options.Options.countryCode = "US"
        assertEquals(setOf("Morning Show", "Late Hour"), open("trending").toSet())
    }
}

/**
 * The rule for who may browse: a car or Assistant app gets the root with search, any other app
 * (another uid) only the empty root without search.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class MediaBrowserRootTest {
    @Test
    fun onlyKnownBrowsersGetTheRoot() {
        startPlaying()
        val service = PlayerService.instance!!
        val car = service.onGetRoot("com.google.android.projection.gearhead", 12345, null)
        assertEquals("__ROOT__", car.rootId)
        assertTrue(car.extras!!.getBoolean("android.media.browse.SEARCH_SUPPORTED"))
        val other = service.onGetRoot("com.example.browser", 12345, null)
        assertEquals("@empty@", other.rootId)
        assertFalse(other.extras!!.getBoolean("android.media.browse.SEARCH_SUPPORTED"))
    }
}
