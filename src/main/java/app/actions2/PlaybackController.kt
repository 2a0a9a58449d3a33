/*
 * A process-wide singleton that keeps the playback flags and the current playlist, and forwards
 * commands to the running PlayerService instance; when no instance exists, those commands are
 * dropped without error. The current track is playlist.tracks indexed by Options.playlistPosition,
 * read by two helpers that differ in whether they repair that index. loadPlaylist copies the given
 * list into the playlist field, starts a PlaylistLoader on the IO dispatcher in the main
 * activity's lifecycle scope, and then passes startPlay to the service. insertTracksNext and
 * appendTracks build a new list, write it into the current tracks and reload through loadPlaylist.
 */
package app.actions2

import android.content.Context
import android.net.wifi.WifiManager
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.alerts.DialogHelper
import atradio.app.R
import app.core.AppContext
import app.feed2.PlaylistParsers
import app.player.LayoutUpdateTask
import app.player.PlayerTask2
import app.playlist.Playlist
import app.track.Track
import com.at.BaseApplication
import com.at.components.options.Options
import com.at.player.PlayerService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object PlaybackController {
    // ===============================
    // Core playback state
    // ===============================
    var startPositionMs: Long = 0L
    var pendingSeekMs: Long = -1L
    @JvmField var isPreparing: Boolean = false
    @JvmField var isStopRequested: Boolean = false
    @JvmField var lastErrorTime: Long = 0L
    var pausedByUser: Boolean = false
    var isSeekSuppressed: Boolean = false
    var started: Boolean = false

    /** True while PlayerService shows the pocket screen. */
    var pocketScreenShown: Boolean = false

    /** Duration of the web player's current video, in milliseconds. */
    var durationMs: Long = 0L

    // ===============================
    // Playlist
    // ===============================
    var playlist: Playlist = Playlist()

    // ===============================
    // Network
    // ===============================
    @JvmStatic
    fun isNetworkAllowed(context: Context?): Boolean {
        // With wifi-only switched off, any connection is accepted and Wi-Fi is not checked.
        if (!Options.wifiOnly) return true

        // A null context yields no WifiManager, so the check below fails and playback is refused.
        val wifi = context
            ?.getSystemService(Context.WIFI_SERVICE) as WifiManager?

        val enabled = wifi?.isWifiEnabled == true &&
                (wifi.connectionInfo?.networkId ?: -1) != -1

        // Wi-Fi counts only when it is enabled and the connection has a networkId other than -1;
        // otherwise the prompt toast is posted and false is returned.
        if (!enabled) {
            DialogHelper.postToastRes(context, R.string.disable_wifi_only_prompt, 1)
        }
        return enabled
    }

    // ===============================
    // Equalizer
    // ===============================
    @JvmStatic
    fun applyEqualizer(
        container: View?,
        bassBoost: Float,
        reverb: Boolean
    ) {
        // While isSeekSuppressed is set, no layout update is sent at all.
        if (isSeekSuppressed) return
        // The container's screen position and width place the floating window over it.
        val location = IntArray(2)
        // When container is null, location stays at 0,0 and the width below falls back to 0.
        container?.getLocationOnScreen(location)
        // Holds the container's x, y and width, in that order, for LayoutUpdateTask.
        val bandLevels = intArrayOf(location[0], location[1], container?.width ?: 0)

        // The overlay is only updated for a streaming or local track, and only while the main
        // activity is alive and not being recreated for a configuration change.
        if (
            (isCurrentTrackStreaming() || isCurrentTrackLocal()) &&
            BaseApplication.mainActivity?.takeIf {
                !it.isDestroyed && !it.isFinishing && !it.isChangingConfigurations
            } != null
        ) {
            PlayerService.instance?.let {
                it.runOnMainThread(
                    LayoutUpdateTask(
                        it,
                        bandLevels[0],
                        bandLevels[1],
                        bandLevels[2],
                        bassBoost,
                        reverb
                    )
                )
            }
        }
    }

    // ===============================
    // Stop / Start
    // ===============================
    @JvmStatic
    fun stopPlayback(forceStop: Boolean) {
        // This call can also reset Options.playlistPosition, because getCurrentTrackOrEmpty
        // repairs an out-of-range index before the URL is checked.
        if (getCurrentTrackOrEmpty().isUrlEmpty) return

        pausedByUser = false
        PlayerService.instance?.apply {
            resetPlaybackState()
            // The overlay is hidden only for a forced stop or when the service reports that a
            // video is current; otherwise only the playback state is reset.
            if (forceStop || PlayerService.isCurrentVideo()) {
                hideOverlay()
            }
        }
    }

    @JvmStatic
    fun refreshNotification() {
        PlayerService.instance?.let {
            PlayerService.mainHandler.post(PlayerTask2(it, 11))
        }
    }

    // ===============================
    // Track helpers
    // ===============================
    @JvmStatic
    fun getCurrentTrack(): Track {
        // An out-of-range position, including -1, yields a fresh empty Track and leaves Options
        // untouched, unlike getCurrentTrackOrEmpty.
        val pos = Options.playlistPosition
        return if (pos in playlist.tracks.indices) {
            playlist.tracks[pos]
        } else Track()
    }

    /**
     * Repairs the stored position as a side effect: -1 becomes 0 and also clears positionMs, while
     * a position past the end becomes 0 but keeps positionMs. Example: with 5 tracks and position
     * 7, the position is set to 0 and tracks[0] is returned.
     */
    @JvmStatic
    fun getCurrentTrackOrEmpty(): Track =
        when {
            playlist.hasNoTracks() -> Track()
            Options.playlistPosition == -1 -> {
                Options.positionMs = 0L
                Options.playlistPosition = 0
                playlist.tracks[Options.playlistPosition]
            }
            Options.playlistPosition >= playlist.tracks.size -> {
                Options.playlistPosition = 0
                if (Options.playlistPosition >= playlist.tracks.size)
                    Track()
                else
                    playlist.tracks[Options.playlistPosition]
            }
            else -> playlist.tracks[Options.playlistPosition]
        }

    @JvmStatic
    fun isCurrentTrackPlayable(): Boolean = getCurrentTrack().hasValidUrl

    @JvmStatic
    fun isCurrentTrackLocal(): Boolean = getCurrentTrack().isLocalAudioFile

    @JvmStatic
    fun isCurrentTrackStreaming(): Boolean = getCurrentTrack().isYouTube

    // ===============================
    // Player state
    // ===============================
    @JvmStatic
    fun refreshPlayerState() {
        // Pauses playback when it is playing.
        PlayerService.instance?.let { service -> service.runOnMainThread { service.resumeIfStopped() } }
    }

    @JvmStatic
    fun startPlayback(context: Context?) {
        // The network check has already shown its toast when it refuses.
        if (!isNetworkAllowed(context)) return

        // Playback is prepared before task code 5 is queued on the service's main thread.
        AppContext.preparePlayback()

        PlayerService.instance?.let {
            it.runOnMainThread(PlayerTask2(it, 5))
        }
    }

    @JvmStatic
    fun updatePlayerUi() {
        PlayerService.instance?.let {
            PlayerService.mainHandler.post(PlayerTask2(it, 14))
        }
    }

    // ===============================
    // Playlist loading
    // ===============================
    @JvmStatic
    fun loadPlaylist(
        playlistToLoad: Playlist,
        startPlay: Int = 0,
        playlistPosition: Int = Options.playlistPosition,
        positionMs: Long = Options.positionMs
    ) {
        // Only startPlay 1 prepares playback here; every value, including 0, is still passed to
        // handleRemoteCommand at the end.
        if (startPlay == 1) AppContext.preparePlayback()

        // The defaults are the current Options values, so a call with just a playlist keeps the
        // current position and offset.
        Options.playlistPosition = playlistPosition
        Options.positionMs = positionMs
        // The player holds a list now, as after a restored session (PlaybackStateSaver): its
        // previous button and backward swipe work.
        isPreparing = true

        // The background loader starts only while the main activity is alive; without it the
        // playlist field is still replaced below.
        BaseApplication.mainActivity?.takeIf {
            !it.isDestroyed && !it.isFinishing
        }?.let {
            val ls = it.lifecycleScope
            ls.launch(Dispatchers.IO) { PlaylistLoader(it, playlistToLoad)() }
        }

        // A new Playlist whose tracks are a new ArrayList, so adding or removing items in
        // playlistToLoad's list later does not change the player's list; the Track objects
        // themselves are shared.
        playlist = Playlist().also {
            it.providerId = playlistToLoad.providerId
            it.id = playlistToLoad.id
            it.title = playlistToLoad.title
            it.coverArt = playlistToLoad.coverArt
            it.position = playlistToLoad.position
            it.continuation = playlistToLoad.continuation
            it.page = playlistToLoad.page
            it.type = playlistToLoad.type
            it.channelId = playlistToLoad.channelId
            it.description = playlistToLoad.description
            it.sortOrder = playlistToLoad.sortOrder
            it.keyword = playlistToLoad.keyword
            it.trackCount = playlistToLoad.trackCount
            it.typeFilter = playlistToLoad.typeFilter
            it.title = playlistToLoad.title
            it.tracks = ArrayList(playlistToLoad.tracks)
        }

        // The service receives startPlay only after the playlist field holds the new list.
        PlayerService.instance?.handleRemoteCommand(startPlay)
    }

    fun insertTracksNext(tracks: ArrayList<Track>): Boolean {
        // Returns false when nothing is loaded or nothing is to be inserted.
        if (playlist.hasNoTracks() || tracks.isEmpty()) return false

        val newTracks = ArrayList(playlist.tracks)
        // The new tracks go right after the current one. Example: at position 2 in 5 tracks they
        // start at index 3. When the position is at or past the end, nothing is inserted.
        if (Options.playlistPosition < newTracks.size) {
            newTracks.addAll(
                Options.playlistPosition + 1,
                tracks
            )
        }

        // The combined list is written into the current playlist's tracks, then reloaded with the
        // stored position and startPlay 0.
        PlaylistParsers.replaceContents(playlist.tracks, newTracks)
        loadPlaylist(playlist)
        return true
    }

    fun appendTracks(tracks: ArrayList<Track>?): Boolean {
        // Unlike insertTracksNext, this also works on an empty playlist, because the tracks are
        // added at the end.
        if (tracks.isNullOrEmpty()) return false

        val newTracks = ArrayList(playlist.tracks)
        newTracks.addAll(tracks)

        PlaylistParsers.replaceContents(playlist.tracks, newTracks)
        loadPlaylist(playlist)
        return true
    }

    /** The player the list pages drive. */
    @JvmStatic
    fun player(): Player = Player

    /** Whether the player service is running, so commands reach it. */
    @JvmStatic
    fun isConnected(context: Context?): Boolean = PlayerService.instance != null

    /** Refreshes the player screen for the current track. */
    @JvmStatic
    fun update() = updatePlayerUi()

    /**
     * When the player plays the list [source] (same id and keyword), it takes that list's tracks,
     * for example after tracks were added to it; the position stays. Any other list changes
     * nothing.
     */
    @JvmStatic
    fun updatePlaylist(source: Playlist) {
        if (source.id != playlist.id || source.keyword != playlist.keyword) return
        // The track list is copied, so later changes to source's list do not reach the player.
        playlist.tracks = ArrayList(source.tracks)
        updatePlayerUi()
    }
}
