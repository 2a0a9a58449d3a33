/*
 * Runs player work posted to a handler for PlayerService, with the mode chosen by which secondary
 * constructor builds it. In mode 0, action 1 or 3 replays the saved position through service.play.
 * Any other nonzero action validates the saved track and then plays it through playerManager with
 * artwork shown, or cues it in the web player view by JavaScript. After that, mode 0 always
 * republishes the playlist to the media session. Mode 1 gives the floating window a new type by
 * removing and re-adding the view. Saved state is shared through Options fields and PlayerService
 * statics.
 */
package app.player

import android.app.Activity
import android.content.Context
import android.view.View
import app.actions2.PlaybackController
import app.feed2.TrackFilter
import app.media3.TimeUtils
import atradio.app.R
import com.at.BaseApplication
import com.at.components.options.Options
import com.at.player.PlayerService
import com.bumptech.glide.Glide
import java.util.Locale

/**
 * Runnable posted by [PlayerService]. Mode 0 reloads the current playlist track for [action]
 * and publishes the queue; mode 1 moves the floating player to the window type [action].
 */
class PlaybackRunnable private constructor(val mode: Int, val action: Int, val service: PlayerService) : Runnable {

    /**
     * Both secondary constructors take an Int and a PlayerService, so the argument order alone
     * decides the mode: action first gives mode 0, service first gives mode 1.
     */
    constructor(action: Int, service: PlayerService) : this(0, action, service)

    constructor(service: PlayerService, action: Int) : this(1, action, service)

    override fun run() {
        if (mode == 0) {
            // Action 0, or a saved index outside the track list (for example -1, or 5 with five
            // tracks), skips the reload and only republishes the queue below.
            if (action != 0 && Options.playlistPosition >= 0 &&
                Options.playlistPosition < PlaybackController.playlist.tracks.size) {
                when {
                    action != 1 && action != 3 -> {
                        // Position and index are read first and written back after togglePlayback
                        // and the dismiss post, so Options ends with the values read here whatever
                        // those calls do to them.
                        val currentPosition = Options.positionMs
                        val songIndex = Options.playlistPosition
                        val currentTrack = PlayerService.getCurrentTrack()

                        // Nothing is reloaded when the current track or the playlist entry at the
                        // saved index has an empty URL; the size test repeats the range check made
                        // above.
                        if (!currentTrack.isUrlEmpty) {
                            val playlist = PlaybackController.playlist.tracks
                            if (playlist.isNotEmpty() && playlist.size > songIndex && !playlist[songIndex].isUrlEmpty) {
                                // A track rejected by TrackFilter is not played; PlayerTask2 with
                                // code 12 is posted to the main handler instead.
                                if (!TrackFilter.isTrackAllowed(currentTrack)) {
                                    PlayerService.mainHandler.post(PlayerTask2(service, 12))
                                } else {
                                    // togglePlayback is called only while the service is stopped,
                                    // so a playing service is not paused here.
                                    if (service.stopped) {
                                        service.togglePlayback()
                                    }

                                    BaseApplication.mainHandler.post(OverlayDismissTask(true, 0))
                                    Options.positionMs = currentPosition
                                    Options.playlistPosition = songIndex

                                    // When isCurrentVideo is true the web player view is hidden,
                                    // the artwork is shown with the drag listener and playback
                                    // goes through playerManager; otherwise the web player view is
                                    // shown and the track is cued by script.
                                    if (PlayerService.isCurrentVideo()) {
                                        PlayerService.playerView?.setVisibility(View.INVISIBLE)
                                        service.artworkFits = false
                                        service.setArtworkVisible(true)
                                        service.artworkView?.setOnTouchListener(service.dragTouchListener)
                                        service.appPlayPauseButton?.setVisibility(View.INVISIBLE)

                                        // Artwork is only loaded while the host context is still alive
                                        val ctx: Context = service
                                        // When the service itself is not an Activity, its base
                                        // context is checked, and a base context that is not an
                                        // Activity counts as alive.
                                        val alive = if (ctx is Activity) !ctx.isDestroyed && !ctx.isFinishing
                                                    else { val bc = service.baseContext; bc !is Activity || (!bc.isDestroyed && !bc.isFinishing) }

                                        if (alive) {
                                            if (PlayerService.playerView != null) {
                                                // artworkFits becomes true when the floating width
                                                // is at most the first reported video width, with
                                                // missing values read as 0: 320 against 640 sets it,
                                                // 800 against 640 leaves the false set above, and 0
                                                // against 0 sets it.
                                                val floatingWidth = service.floatingParams?.width ?: 0
                                                val videoWidth = PlayerService.playerView?.sizes?.get(0)?.get(0) ?: 0
                                                if (floatingWidth <= videoWidth) {
                                                    service.artworkFits = true
                                                }
                                            }

                                            // An empty coverArt leaves the artwork view unchanged;
                                            // otherwise Glide loads it without animation, fitted
                                            // to centre, showing art1 until it arrives.
                                            val artworkUrl = currentTrack.coverArt
                                            if (artworkUrl.isNotEmpty()) {
                                                val artworkView = service.artworkView
                                                if (artworkView != null) {
                                                    Glide.with(service)
                                                        .load(artworkUrl)
                                                        .dontAnimate()
                                                        .placeholder(R.drawable.art1)
                                                        .fitCenter()
                                                        .into(artworkView)
                                                }
                                            }
                                        }

                                        // Playback starts at the saved position even when the host
                                        // context is not alive; only the artwork load depends on
                                        // that check.
                                        PlayerService.playerManager?.playTrack(currentTrack, currentPosition, false)
                                    } else {
                                        PlayerService.playerView?.setVisibility(View.VISIBLE)
                                        service.setArtworkVisible(false)
                                        service.appPlayPauseButton?.setVisibility(View.INVISIBLE)
                                        val webView = PlayerService.playerView
                                        if (webView != null) {
                                            val videoId = currentTrack.urlId
                                            // The cue runs only when seeking is not suppressed,
                                            // the view is ready and no transition is in progress.
                                            // The flag is set before loading, so a later run finds
                                            // it set and skips cueing.
                                            if (!PlaybackController.isSeekSuppressed && webView.ready && !webView.transitionInProgress) {
                                                webView.transitionInProgress = true
                                                val locale = Locale.US
                                                // Locale.US keeps the %d seconds in ASCII digits;
                                                // the video id passes through jsStringLiteral so no
                                                // character in it can end the script string.
                                                webView.loadUrl(
                                                    String.format(
                                                        locale,
                                                        "javascript:cueVideoById(%s, %d);",
                                                        jsStringLiteral(videoId),
                                                        TimeUtils.toSeconds(currentPosition)
                                                    )
                                                )
                                            }
                                        }
                                        service.showArtwork(false, false)
                                    }
                                }
                            }
                        }
                    }
                    else -> {
                        // Actions 1 and 3 first show the floating player if it is hidden, then
                        // play the saved index from the saved position.
                        service.showFloatingIfHidden()
                        service.play(Options.positionMs, Options.playlistPosition, true)
                    }
                }
            }

            // Publish the queue to the media session
            service.mediaSession?.setQueueTitle(service.getString(R.string.now_playing))
            // The whole playlist is converted to queue items, and notifyChildrenChanged("queue")
            // makes subscribed browser clients reload that node.
            service.mediaSession?.setQueue(PlayerService.toQueueItems(PlaybackController.playlist.tracks))
            service.notifyChildrenChanged("queue")
            // The return keeps mode 0 from running the window-type code below.
            return
        }

        // Pausing is prevented for 500 ms around the window change, and a delayed post clears the
        // flag afterwards.
        PlayerService.playerView?.setPreventPausing(true)
        PlayerService.mainHandler.postDelayed({ PlayerService.playerView?.setPreventPausing(false) }, 500L)
        // With the floating view not attached, only the pause guard runs. The type is set before
        // removing and re-adding, so the re-added window takes it.
        if (PlayerService.floatingView?.parent != null) {
            service.floatingParams?.type = action
            // The window is removed first because the type of an added window cannot change.
            service.removeOverlay(PlayerService.floatingView)
            service.addFloatingView()
            service.updateLayout(false)
            PlayerService.playerView?.setVisibility(View.VISIBLE)
        }
    }

    private fun jsStringLiteral(value: String?): String {
        val text = value.toString()
        val sb = StringBuilder(text.length + 2)
        sb.append('"')
        for (c in text) {
            if ((c in 'a'..'z') || (c in 'A'..'Z') || (c in '0'..'9') || c == '-' || c == '_') {
                sb.append(c)
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", c.code))
            }
        }
        sb.append('"')
        return sb.toString()
    }
}
