package atradio.app

import android.content.Intent
import android.media.AudioManager
import android.widget.Button
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import app.actions2.PlaybackController
import atradio.app.PlaybackTest.Companion.click
import atradio.app.PlaybackTest.Companion.player
import atradio.app.PlaybackTest.Companion.startPlaying
import atradio.app.PlaybackTest.Companion.waitFor
import com.at.MainActivity
import com.at.components.CircularTimePicker
import com.at.components.options.Options
import com.at.components.seekark.SeekArc
import com.at.player.PlayerService
import com.at.ui.dialogs.PlaybackSpeedPicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The player menu's sleep timer, set on the time picker, pauses playback when it runs out. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class PlayerFeaturesTest {
    @Test
    fun sleepTimerPausesPlayback() {
        val activity = startPlaying()
        playerMenu(activity, 8L)
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS) // the picker waits for the player service
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(CircularTimePicker::class.java.name, intent.component!!.className)
        val picker = Robolectric.buildActivity(CircularTimePicker::class.java, intent).setup().get()
        picker.findViewById<SeekArc>(R.id.seekArc).progress = 1
        picker.findViewById<Button>(R.id.ok).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, Options.sleepTime)
        assertTrue(picker.isFinishing)
        assertEquals(60_000L, PlaybackController.pendingSeekMs)
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        waitFor("the sleep timer's pause") { !player.playWhenReady && PlayerService.instance!!.stopped == false }
        assertEquals(activity.getString(R.string.paused_by_sleep_time), ShadowToast.getTextOfLatestToast()?.toString())
        assertEquals(-1L, PlaybackController.pendingSeekMs)
    }

    companion object {
        /** Opens the player's "more" menu and taps its entry with [id]. */
        fun playerMenu(activity: MainActivity, id: Long) {
            click(activity, R.id.ma_more)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            val list = dialog.listView
            val position = (0 until list.adapter.count).first { list.adapter.getItemId(it) == id }
            list.performItemClick(list.adapter.getView(position, null, list), position, id)
            ShadowLooper.idleMainLooper()
        }

        /** Drags the player's seek bar to [seconds]. */
        fun seekTo(activity: MainActivity, seconds: Int) {
            val bar = activity.findViewById<SeekBar>(R.id.ma_seek_bar)
            waitFor("the seek bar's range") { bar.max > 0 }
            val listener = shadowOf(bar).onSeekBarChangeListener
            listener.onStartTrackingTouch(bar)
            bar.progress = seconds
            listener.onProgressChanged(bar, seconds, true)
            listener.onStopTrackingTouch(bar)
            ShadowLooper.idleMainLooper()
        }
    }
}

/** The speed picker's 1.2x button sets the player's speed. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class PlaybackSpeedTest {
    @Test
    fun speedPickerSetsThePlayersSpeed() {
        val activity = startPlaying()
        click(activity, R.id.ma_speed)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlaybackSpeedPicker::class.java.name, intent.component!!.className)
        val picker = Robolectric.buildActivity(PlaybackSpeedPicker::class.java, intent).setup().get()
        picker.findViewById<Button>(R.id.speed12).performClick()
        ShadowLooper.idleMainLooper()
        waitFor("speed 1.2") { player.playbackParameters.speed == 1.2f }
        assertEquals(1.2f, Options.playbackSpeed)
    }
}

/**
 * A-B repeat from the player menu during playback: the second press, a few seconds after the
 * first, loops playback back to A; the third press stops it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class ABRepeatTest {
    @Test
    fun abRepeatLoopsBackToA() {
        val activity = startPlaying()
        PlayerFeaturesTest.seekTo(activity, 100)
        waitFor("the seek") { player.currentPosition >= 100_000L }
        fun playedTo(ms: Long) = PlaybackTest.waitWhilePlaying("$ms ms played") { Options.positionMs >= ms }
        playedTo(100_500)
        PlayerFeaturesTest.playerMenu(activity, 13L)
        waitFor("the A toast") { ShadowToast.getTextOfLatestToast()?.toString() == activity.getString(R.string.a_b_position_set) }
        val a = app.media3.RepeatController.repeatingSince
        playedTo(a + 3000)
        PlayerFeaturesTest.playerMenu(activity, 13L)
        val loop = (app.media3.RepeatController.instanceLazy.value as app.media3.RepeatController).startTime
        assertTrue("loop of $loop ms", loop >= 3000)
        waitFor("back to A") { player.currentPosition in a until a + 1500 }
        // the loop length later, back at A again
        PlayerFeaturesTest.seekTo(activity, 150)
        waitFor("the seek away") { player.currentPosition >= 150_000L }
        ShadowLooper.idleMainLooper(loop, TimeUnit.MILLISECONDS)
        waitFor("A again") { player.currentPosition in a until a + 1500 }
        // a third press stops the repeat
        PlayerFeaturesTest.playerMenu(activity, 13L)
        waitFor("the stopped toast") { ShadowToast.getTextOfLatestToast()?.toString() == activity.getString(R.string.a_b_repeat_stopped) }
        PlayerFeaturesTest.seekTo(activity, 150)
        waitFor("the seek away") { player.currentPosition >= 150_000L }
        ShadowLooper.idleMainLooper(loop, TimeUnit.MILLISECONDS)
        waitFor("no loop") { player.currentPosition >= 150_000L }
    }
}

/** The headset unplugged (AUDIO_BECOMING_NOISY) pauses playback; plugged in again, with that option on, playback resumes. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class HeadsetUnplugTest {
    @Test
    fun becomingNoisyPausesAndPlugResumes() {
        val activity = startPlaying()
        activity.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        ShadowLooper.idleMainLooper()
        waitFor("the pause") { !player.playWhenReady && PlayerService.instance!!.stopped == false }
        waitFor("the toast") { ShadowToast.getTextOfLatestToast()?.toString() == activity.getString(R.string.headset_unplugged_pausing) }

        Options.headsetPlugProcess = true
        activity.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        ShadowLooper.idleMainLooper()
        waitFor("the resume") { PlayerService.playerManager!!.isPlaying() }
        waitFor("the resume toast") { ShadowToast.getTextOfLatestToast()?.toString() == activity.getString(R.string.headset_plugged_resuming) }
    }
}

/** With scrobbling on, pause and play broadcast the play state for scrobbler apps. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class ScrobbleTest {
    @Test
    fun pauseAndPlayAreBroadcast() {
        val activity = startPlaying()
        Options.scrobbling = true
        val app = shadowOf(activity.application)
        fun states() = app.broadcastIntents.filter { it.action == "com.adam.aslfms.notify.playstatechanged" }
        click(activity, R.id.ma_play_pause)
        waitFor("the paused broadcast") { states().any { it.getIntExtra("state", -1) == 2 } }
        val paused = states().first { it.getIntExtra("state", -1) == 2 }
        assertEquals("One", paused.getStringExtra("track"))
        assertEquals("The Testers", paused.getStringExtra("artist"))
        assertEquals(250, paused.getIntExtra("duration", 0))
        click(activity, R.id.ma_play_pause)
        waitFor("the playing broadcast") { states().any { it.getIntExtra("state", -1) == 0 } }
    }
}

/** C13: "Add bookmark" in the player menu; the playlists tab then lists the bookmarks playlist (shown only once it holds a bookmark). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class BookmarksTest {
    @Test
    fun addsABookmarkAndListsIt() {
        val activity = startPlaying()
        PlayerFeaturesTest.playerMenu(activity, 7L)
        waitFor("the added toast") { ShadowToast.getTextOfLatestToast()?.toString() == activity.getString(R.string.bookmark_added) }

        activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.ma_tab_layout).getTabAt(2)!!.select()
        ShadowLooper.idleMainLooper()
        // the bookmarks playlist (type 17) shows once it holds a track; its row is found by its playlist,
        // as its title is one of the app's hidden strings
        fun bookmarksRow() = PlaylistsTest.currentList(activity)?.let { list ->
            val adapter = list.adapter as app.playlist2.PlaylistAdapter
            // row 0 holds the top controls, row n shows playlists[n - 1]
            adapter.playlists.indexOfFirst { it.type == 17 }.takeIf { it >= 0 }?.let { list.getChildAt(it + 1) }
        }
        waitFor("the bookmarks row") { bookmarksRow() != null }
    }
}

/** The player's queue button shows the player's list over the cover; a row dragged by its handle moves in the player's list; a tapped row plays; the button hides it again. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class PlayerQueueTest {
    @Test
    fun queueButtonShowsThePlayersList() {
        val activity = startPlaying()
        click(activity, R.id.ma_queue)
        fun queue() = activity.supportFragmentManager.findFragmentByTag("fragmentQueue")
        lateinit var list: androidx.recyclerview.widget.RecyclerView
        waitFor("the queue") {
            queue()?.view?.let { v -> PlaylistsTest.findView(v, androidx.recyclerview.widget.RecyclerView::class.java, app.search.TrackListAdapter::class.java) }
                ?.also { list = it } != null
        }
        val adapter = list.adapter as app.search.TrackListAdapter
        waitFor("the player's list in the queue") { adapter.playlist.tracks.map { it.title } == listOf("One", "Two", "Three") }
        // the last row, scrolled into the small test screen
        waitFor("the row of the third track") {
            list.scrollToPosition(adapter.itemCount - 1)
            PlaylistsTest.rowShowing(list, "Three") != null
        }
        assertTrue((list.adapter as app.search.TrackListAdapter).isQueueMode)
        // "Three" dragged by its handle above "Two": the player's list follows
        dragUpOneRow(list, PlaylistsTest.rowShowing(list, "Three")!!)
        waitFor("the dragged order") { PlaybackController.playlist.tracks.map { it.title } == listOf("One", "Three", "Two") }
        PlaylistsTest.rowShowing(list, "Three")!!.findViewById<android.view.View>(R.id.cr_recycler_item).performClick()
        ShadowLooper.idleMainLooper()
        waitFor("the third track") { player.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/3") }
        click(activity, R.id.ma_queue)
        waitFor("the queue gone") { queue() == null }
    }

    /** A finger on [row]'s drag handle, moved up by a little more than a row, then lifted; the list is laid out between moves. */
    private fun dragUpOneRow(list: androidx.recyclerview.widget.RecyclerView, row: android.view.View) {
        // the list's pending scroll done first, so the rows stay where they are touched
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val handle = row.findViewById<android.view.View>(R.id.pi_drag_handle)
        val at = IntArray(2).also { handle.getLocationInWindow(it) }
        val origin = IntArray(2).also { list.getLocationInWindow(it) }
        val x = (at[0] - origin[0] + handle.width / 2).toFloat()
        val y = (at[1] - origin[1] + handle.height / 2).toFloat()
        fun touch(action: Int, dy: Float) {
            val now = android.os.SystemClock.uptimeMillis()
            val event = android.view.MotionEvent.obtain(now, now, action, x, y + dy, 0)
            list.dispatchTouchEvent(event)
            event.recycle()
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        }
        touch(android.view.MotionEvent.ACTION_DOWN, 0f)
        for (step in 1..12) touch(android.view.MotionEvent.ACTION_MOVE, -row.height * step / 10f)
        touch(android.view.MotionEvent.ACTION_UP, -row.height * 1.2f)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }
}

/**
 * The player menu offers "Add to <playlist>" once a track went to a playlist through its
 * "Add to playlist" entry, and that entry adds the track playing then to the same playlist.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class PlayerMenuTest {
    @Test
    fun addToPlaylistThenToTheLastOne() {
        val activity = startPlaying()
        val tabs = activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.ma_tab_layout)
        tabs.getTabAt(2)!!.select()
        ShadowLooper.idleMainLooper()
        waitFor("the playlists list") { PlaylistsTest.currentList(activity)?.let { it.childCount > 1 } == true }
        PlaylistsTest.createPlaylist(PlaylistsTest.currentList(activity)!!, "Road")

        fun menuIds(): List<Long> {
            click(activity, R.id.ma_more)
            val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            return (0 until list.adapter.count).map { list.adapter.getItemId(it) }.also { ShadowDialog.getLatestDialog().dismiss() }
        }
        assertFalse(menuIds().contains(9L))

        PlayerFeaturesTest.playerMenu(activity, 10L)
        lateinit var dialog: app.dialogs.AddToPlaylistDialog
        waitFor("the add-to-playlist dialog") {
            activity.supportFragmentManager.fragments.filterIsInstance<app.dialogs.AddToPlaylistDialog>().lastOrNull()?.also { dialog = it }?.view != null
        }
        val choices = dialog.requireView().findViewById<android.widget.ListView>(R.id.apd_list_items)
        val index = (0 until choices.adapter.count).first { (choices.adapter.getItem(it) as app.dialogs.TitleData).title == "Road" }
        choices.performItemClick(null, index, choices.adapter.getItemId(index))
        waitFor("the first track added") { ShadowToast.getTextOfLatestToast()?.toString() == String.format(activity.getString(R.string.added_to), "Road") }
        assertEquals("Road", Options.lastModifiedPlaylistName)

        click(activity, R.id.ma_next)
        waitFor("the second track") { PlaybackController.getCurrentTrack().title == "Two" }
        assertTrue(menuIds().contains(9L))
        ShadowToast.reset()
        PlayerFeaturesTest.playerMenu(activity, 9L)
        waitFor("the second track added") { ShadowToast.getTextOfLatestToast()?.toString() == String.format(activity.getString(R.string.added_to), "Road") }
        waitFor("Road to count two tracks") {
            PlaylistsTest.currentList(activity)?.let { PlaylistsTest.rowShowing(it, "Road") }
                ?.findViewById<android.widget.TextView>(R.id.pi_length)?.text?.toString() == "2"
        }
    }
}

/** With "Wi-Fi only" on and no Wi-Fi network joined, play is refused with the prompt; once on Wi-Fi it plays. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class WifiOnlyTest {
    @Test
    fun playWaitsForWifi() {
        val activity = startPlaying()
        click(activity, R.id.ma_play_pause)
        waitFor("pause") { !player.playWhenReady }
        Options.wifiOnly = true
        val wifi = activity.getSystemService(android.content.Context.WIFI_SERVICE) as android.net.wifi.WifiManager
        val info = org.robolectric.shadows.ShadowWifiInfo.newInstance()
        shadowOf(info).setNetworkId(-1)
        shadowOf(wifi).setConnectionInfo(info)
        click(activity, R.id.ma_play_pause)
        waitFor("the prompt") { ShadowToast.getTextOfLatestToast()?.toString() == activity.getString(R.string.disable_wifi_only_prompt) }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(player.playWhenReady)

        shadowOf(info).setNetworkId(1)
        click(activity, R.id.ma_play_pause)
        waitFor("play") { PlayerService.playerManager!!.isPlaying() }
    }
}
