/*
 * Plays a track by resolving its source on an IO coroutine and then loading it into the player on
 * the main thread. Web sources get an HTTP data source with a chosen user agent, and content URIs
 * go straight to the player. On API 29 and up a plain path is first looked up in MediaStore audio,
 * then video, before falling back to a file URI. startPlayback and pausePlayback post PlayerTask
 * codes and update the service's stopped flag, scrobbling and the play button. The effect-session
 * methods share one volatile companion field, so a close only posts work after an open.
 */
package app.player

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.media.audiofx.AudioEffect
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import app.actions2.CrashReporter
import app.alerts.DialogHelper
import app.core.AppContext
import app.feed2.TrackFilter
import app.media3.MediaStoreHelper
import app.media3.MediaTextUtils
import app.track.Track
import app.track.TrackSourceResolver
import atradio.app.R
import com.at.BaseApplication
import com.at.components.options.Options
import com.at.player.PlayerService
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.common.collect.ImmutableList
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Wraps an ExoPlayer. [type] runs when a track ends; PlayerEventListener reports the player's
 * state changes and errors back here.
 */
class AudioPlayer(context: Context, type: PlayerServiceAction) {

    /**
     * The saved speed is applied at build time, and startPlayback reapplies it for playable
     * streams.
     */
    val player: ExoPlayer =
        ExoPlayer.Builder(context).build().apply {
            playbackParameters = PlaybackParameters(Options.playbackSpeed)
        }

    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The agent used for the last web load: userAgent when it is set, otherwise one derived from
     * the URL.
     */
    var activeUserAgent = ""

    var sourceTitle = ""
    var userAgent = ""

    private var effectSessionOpened = false
    /**
     * Set to true by startPlayback.
     */
    var active = false

    init {
        player.addListener(PlayerEventListener(this) { type.invoke() })
    }

    /**
     * Buffering or idle returns false even when playWhenReady is set.
     */
    fun isPlaying(): Boolean {
        return player.playbackState == Player.STATE_READY && player.playWhenReady
    }

    /**
     * The lock covers only the checks and the launch; resolving and loading happen later on other
     * threads. A null track or an empty urlId returns with no message, while a filtered title or
     * URL shows a toast.
     */
    @Synchronized
    fun playTrack(track: Track?, positionMs: Long, shouldStart: Boolean) {
        if (track == null || track.urlId.isEmpty())
            return
        if (!TrackFilter.isTitleAllowed(track.title)
            || !TrackFilter.isUrlAllowed(track.urlId)) {
            DialogHelper.postToastRes(AppContext.application, R.string.unavailable_track, 1)
            return
        }
        // With no running PlayerService nothing is launched and the track is not played.
        PlayerService.instance?.lifecycleScope?.launch(Dispatchers.IO) {
            // The source the track plays (a download's file, a feed's stream), found off the main thread.
            val url = TrackSourceResolver(track).resolve()
            // Loading goes back to the main thread so player calls are not made from the IO
            // thread.
            mainHandler.post {
                loadMedia(positionMs, url)
                // Starting sets playWhenReady, as every other start does through PlayerTask 1.
                if (shouldStart) {
                    player.playWhenReady = true
                    startPlayback()
                }
            }
        }
    }

    fun loadMedia(positionMs: Long, urlId: String) {
        if (urlId.startsWith("http")) {
            val source = urlId.toUri()
            // An explicitly set userAgent wins; an empty one falls back to the URL-based agent.
            activeUserAgent = userAgent.ifEmpty { MediaTextUtils.userAgentFor(source.toString()) }
            val factory = DefaultHttpDataSource.Factory().apply {
                setUserAgent(activeUserAgent)
                setConnectTimeoutMs(DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS)
                setReadTimeoutMs(DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS)
                // Lets a redirect switch between http and https instead of failing.
                setAllowCrossProtocolRedirects(true)
            }
            val mediaItem = MediaItem.fromUri(source)
            val mediaSource = ProgressiveMediaSource.Factory(factory).createMediaSource(mediaItem)
            player.setMediaSource(mediaSource)
            player.prepare()
            // A zero or negative position starts from the beginning.
            if (positionMs > 0) {
                player.seekTo(positionMs)
            }
        } else if (urlId.startsWith("content://")) {
            prepareUri(Uri.parse(urlId), positionMs)
        } else if (Build.VERSION.SDK_INT >= 29) {
            // null when there is no application, "" when the audio lookup returns -1, otherwise a
            // content URI with the found id.
            var queryUri: String? = AppContext.application?.let { app ->
                MediaStoreHelper.queryMediaIdByPath(app, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, urlId).let {
                    if (it != -1L)
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, it).toString()
                    else "" }
            }
            // The video table is searched only when the audio search ran and found nothing; a null
            // result skips it.
            if (queryUri != null && queryUri.isBlank()) {
                queryUri = AppContext.application?.let { app ->
                    MediaStoreHelper.queryMediaIdByPath(app, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, urlId).let {
                        if (it != -1L)
                            ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, it).toString()
                        else "" }
                }
            }
            // Anything not found in MediaStore is played from the path as a file URI.
            prepareUri(if (queryUri.isNullOrBlank()) Uri.fromFile(File(urlId)) else Uri.parse(queryUri), positionMs)
        } else {
            // Below API 29 the path is read directly through FileDataSourceFactory.
            val uri = Uri.fromFile(File(urlId))
            val factory = ProgressiveMediaSource.Factory(
                FileDataSourceFactory()
            )
            val mediaItem = MediaItem.fromUri(uri)
            val mediaSource = factory.createMediaSource(mediaItem)
            player.setMediaSource(mediaSource)
            player.prepare()
            if (positionMs > 0) {
                player.seekTo(positionMs)
            }
        }
    }

    private fun prepareUri(audioUri: Uri, positionMs: Long) {
        // Unlike the web and file branches, content and MediaStore sources are not loaded when the
        // service is gone.
        if (PlayerService.instance == null)
            return
        player.setMediaItems(ImmutableList.of(MediaItem.fromUri(audioUri)))
        player.prepare()
        if (positionMs > 0) {
            player.seekTo(positionMs)
        }
    }

    /**
     * With no service or no current track, an empty Track() stands in, so the stream-only speed
     * step is decided on its defaults.
     */
    fun startPlayback() {
        val track =  (if (PlayerService.instance == null)
            null
        else
            PlayerService.getCurrentTrack()) ?: Track()
        val isSeekable = track.isPlayableStream
        val playbackSpeed = Options.playbackSpeed
        // Speed is set only when it differs from 1 and the track is a playable stream.
        if (playbackSpeed != 1f && isSeekable)
            mainHandler.post { player.setPlaybackParameters(PlaybackParameters(playbackSpeed)) }
        // The equalizer uses the player's own session id, while the other effects use the
        // service's id and run only when it is positive. A RuntimeException from them is reported
        // as non-fatal so startup continues.
        PlayerService.instance?.initEqualizer(player.audioSessionId)
        PlayerService.instance?.let { service ->
            try {
                val id = PlayerService.getAudioSessionId()
                if (id > 0) {
                    service.applyBassBoost(id)
                    service.applyVirtualizer(id)
                    service.applyPresetReverb(id)
                }
            } catch (ex: RuntimeException) {
                CrashReporter.report(ex, false)
            }
        }
        PlayerService.instance?.setStopped(true)
        // Start posts PlayerTask 3, pause posts 2 and closing the effect session posts 0.
        mainHandler.post(PlayerTask(this, 3))
        if (Options.scrobbling)
            // Scrobble code 0 is sent on start and 2 on pause.
            ScrobbleLauncher.sendScrobble(0)
        active = true
        BaseApplication.mainHandler.post { BaseApplication.mainActivity?.updatePlayButton() }
        PlayerService.instance?.loadRelatedTracks()
    }

    fun pausePlayback() {
        mainHandler.post(PlayerTask(this, 2))
        if (Options.scrobbling)
            ScrobbleLauncher.sendScrobble(2)
        PlayerService.instance?.setStopped(false)
        BaseApplication.mainHandler.post { BaseApplication.mainActivity?.updatePlayButton() }
    }

    /**
     * Announces the player's audio session to effect controllers. With no service the package name
     * is empty and no broadcast is sent, but the state still becomes 1.
     */
    fun openAudioEffectSession() {
        if (player == null)
            return
        Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION).also { i ->
            i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, player.audioSessionId)
            i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, PlayerService.instance?.packageName ?: "")
            i.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC)
            PlayerService.instance?.sendBroadcast(i)
            effectSessionState = 1
            if (!effectSessionOpened) {
                effectSessionOpened = true
            }
        }
    }

    /**
     * Repeated closes post PlayerTask 0 only once, because the state is already 0 after the first.
     */
    @Synchronized
    fun closeAudioEffectSession() {
        if (effectSessionState != 0) {
            mainHandler.post(PlayerTask(this, 0))
        }
        effectSessionState = 0
    }

    /**
     * Shared by every AudioPlayer instance; 1 after an open and 0 after a close, volatile so other
     * threads see the latest value.
     */
    companion object {
        @Volatile
        var effectSessionState = 0
    }
}
