/*
 * Reacts to player events for one AudioPlayer; only metadata, errors and playback-state changes do
 * any work, and every other callback is empty. Stream metadata updates owner.sourceTitle and posts
 * a DeferredAction for titles that still have text once digits are removed. Errors pause playback,
 * may retry once by replaying the current track, show a message and send a crash report. The ready
 * state opens the audio effect session and either starts playback after audio focus or publishes
 * the paused state, while the ended state calls onEnded. owner.userAgent links these: a 2004 error
 * with an empty value sets it to a single space, and the ready state clears it.
 */
package app.player

import atradio.app.R
import app.actions2.CrashReporter
import app.alerts.DialogHelper
import app.alerts.SnackbarHelper
import app.media3.MediaUtils
import app.media3.MediaTextUtils
import app.media3.NetworkHelper
import app.track.Track
import app.track.DeferredAction
import com.at.BaseApplication
import com.at.components.options.Options
import com.at.player.AtStreamException
import com.at.player.AtStreamForbiddenException
import com.at.player.PlayerService
import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.icy.IcyHeaders
import com.google.android.exoplayer2.metadata.icy.IcyInfo
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.video.VideoSize

/**
 * owner holds the shared playback state this listener reads and writes (sourceTitle, userAgent,
 * player, handlers); onEnded runs when the player reports the ended state.
 */
internal class PlayerEventListener(val owner: AudioPlayer, val onEnded: () -> Unit) : Player.Listener {

    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {}

    override fun onCues(cueGroup: CueGroup) {

    }

    override fun onCues(cues: List<Cue>) {
    }

    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {
    }

    override fun onEvents(player: Player, events: Player.Events) {
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {

    }

    override fun onMetadata(metadata: Metadata) {
        val count = metadata.length()
        if (count > 0) {
            var title = ""
            // Entries are checked in order: ICY info supplies a title and ICY headers a station
            // name. A value is taken only when it differs from owner.sourceTitle, so a later entry
            // overrides an earlier one, and the local title only records that something changed.
            for (i in 0 until count) {
                val entry = metadata.get(i)
                var source: String?
                if (entry is IcyInfo) {
                    source = entry.title

                    if (
                        source != null
                        && source != owner.sourceTitle
                    ) {
                        owner.sourceTitle = source
                        title = source
                    }

                } else if (entry is IcyHeaders) {
                    source = entry.name

                    if (
                        source != null
                        && source != owner.sourceTitle
                    ) {
                        owner.sourceTitle = source
                        title = source
                    }
                }
            }
            // Nothing is posted unless the title changed, and the cleaned title must still have
            // text after every digit run is removed. For example, a cleaned "12345" becomes blank
            // and is skipped, while "Track 7" leaves "Track " and is posted; owner.sourceTitle is
            // updated either way.
            if (!title.isBlank()) {
                val replace = MediaTextUtils.cleanTitle(owner.sourceTitle, true)
                if (!(if (replace.isBlank()) replace else replace.replace("\\d+".toRegex(), "")).isBlank()
                    && PlayerService.instance != null
                ) {
                    // DeferredAction receives the raw, uncleaned sourceTitle and runs on the main
                    // handler.
                    BaseApplication.mainHandler.post(DeferredAction(owner.sourceTitle, 1))
                }
            }
        }
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

    }

    override fun onPlaybackStateChanged(state: Int) {
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
    }

    /**
     * Playback is paused and the effect session closed on every error. Everything after this runs
     * only when the network is reachable, so offline failures show nothing and are not reported.
     */
    override fun onPlayerError(error: PlaybackException) {
        owner.pausePlayback()
        owner.closeAudioEffectSession()
        if (MediaUtils.isNetworkAvailable(PlayerService.instance, true)) {
            // data collects key/value pairs sent along with the crash report.
            var data = arrayOf(arrayOf("userAgent", owner.activeUserAgent))
            val exception: Exception

            // For code 2004, owner.userAgent limits retries. An empty value allows one retry; a
            // non-empty one, including the single space set by that retry, stops. Trace: the first
            // 2004 with "" sets " " and replays; a second 2004 sees " ", clears it and shows the
            // error. Reaching STATE_READY in between clears it, so a later 2004 retries again.
            if (error.errorCode == 2004) {
                if (owner.userAgent.isNotEmpty()) {
                    data += arrayOf("retry", "stop retrying")
                    owner.userAgent = ""
                    exception = AtStreamForbiddenException()
                    if (PlayerService.instance != null) {
                        val currentTrack = PlayerService.getCurrentTrack()
                        // A station gets a snackbar only while the main activity is alive;
                        // otherwise, or when the service is gone, a toast is posted instead.
                        if (currentTrack.isStation && MediaUtils.isContextAlive(BaseApplication.mainActivity)) {
                            SnackbarHelper.showSnackbarResource(
                                BaseApplication.mainActivity,
                                R.string.cannot_stream_radio_error
                            )
                        } else {
                            DialogHelper.postToastRes(PlayerService.instance, R.string.cannot_stream_error, 1)
                        }
                    }
                    else {
                        DialogHelper.postToastRes(PlayerService.instance, R.string.cannot_stream_error, 1)
                    }
                } else {
                    data += arrayOf("retry", "start one retrying attempt")
                    owner.userAgent =" "
                    // Replays the current track at Options.positionMs and keeps the player's
                    // playWhenReady, so the retry resumes where PlayerTask last stored the
                    // position.
                    owner.playTrack(
                        if (PlayerService.instance != null)
                            PlayerService.getCurrentTrack()
                        else null, Options.positionMs, owner.player.playWhenReady
                    )
                    exception = AtStreamForbiddenException()
                }
            } else {
                // Any other error code gets no retry, only the try-again message and a generic
                // stream exception.
                exception = AtStreamException()
                if (PlayerService.instance != null) {
                    val currentTrack = PlayerService.getCurrentTrack()
                    if (currentTrack.isStation && MediaUtils.isContextAlive(BaseApplication.mainActivity)) {
                        SnackbarHelper.showSnackbarResource(
                            BaseApplication.mainActivity,
                            R.string.cannot_stream_radio_error
                        )
                    } else {
                        DialogHelper.postToastRes(PlayerService.instance, R.string.cannot_stream_try_again, 1)
                    }
                }
                else {
                    DialogHelper.postToastRes(PlayerService.instance, R.string.cannot_stream_try_again, 1)
                }
            }
            data += arrayOf(
                arrayOf("code", error.errorCode.toString()),
                arrayOf("codeName", error.errorCodeName),
                arrayOf("cause", error.cause.toString()),
                arrayOf("message", error.message ?: "")
            )

            // The report carries the user agent, the retry decision, the error details and the
            // current track's parameters, with an empty Track used when the service is absent.
            CrashReporter.report(
                exception, true,
                data + NetworkHelper.trackParams(
                    (if (PlayerService.instance != null) PlayerService.getCurrentTrack() else null) ?: Track()
                )
            )
        }
    }

    override fun onPlayerErrorChanged(error: PlaybackException?) {
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> {
                // Locks on owner, the same monitor UrlLoadCoroutine and UrlPlaybackTask hold, so
                // ready-state handling and media loading exclude each other.
                synchronized(owner) {
                    // Clearing userAgent once a stream is ready restores the single retry allowed
                    // for code 2004.
                    owner.userAgent = ""
                    owner.openAudioEffectSession()
                    // When the stream is ready but not set to play, the service is marked not
                    // stopped and the play button is refreshed on the main thread. PlayerTask with
                    // action 3 falls to its default branch, which stores the position and updates
                    // the progress display.
                    if (!owner.player.playWhenReady) {
                        PlayerService.instance?.setStopped(false)
                        if (BaseApplication.mainActivity != null) {
                            BaseApplication.mainHandler.post { BaseApplication.mainActivity?.updatePlayButton() }
                        }

                        PlayerService.instance?.let { PlayerService.mainHandler.post(PlayerTask2(it, 17)) }
                        owner.mainHandler.post(PlayerTask(owner, 3))
                    } else {
                        val service = PlayerService.instance
                        if (service != null) {
                            // Playback starts only if audio focus is granted: PlayerTask 1 sets
                            // playWhenReady on the main handler and startPlayback follows. If
                            // focus is refused or the service is gone, nothing else happens.
                            if (service.requestAudioFocus()) {
                                owner.mainHandler.post(
                                    PlayerTask(
                                        owner, 1
                                    )
                                )
                                owner.startPlayback()
                            }
                        }
                    }
                }
            }
            // Other states, such as buffering and idle, are ignored.
            Player.STATE_ENDED -> {
                onEnded()
            }
        }
    }

    override fun onPositionDiscontinuity(reason: Int) {

    }


    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {

    }

    override fun onRenderedFirstFrame() {
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
    }

    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {
    }

    override fun onTracksChanged(tracks: Tracks) {
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
    }

    override fun onVolumeChanged(volume: Float) {
    }
}
