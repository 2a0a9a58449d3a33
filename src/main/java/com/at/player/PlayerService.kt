package com.at.player

import app.actions.DatabaseReadAction
import app.actions.DbExecutors
import app.alerts.CancelListener
import app.alerts.DialogHelper
import app.alerts.PlaybackDismissal
import android.app.Activity
import android.app.KeyguardManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.media.AudioManager
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.PresetReverb
import android.media.audiofx.Virtualizer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ServiceLifecycleDispatcher
import androidx.lifecycle.lifecycleScope
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import androidx.media.MediaBrowserServiceCompat
import anim.FadeTask
import atradio.app.R
import app.feed2.TrackFilter
import com.at.BaseApplication
import com.at.LifeCycleManager
import com.at.MainActivity
import com.at.components.options.Options
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.ui.PlayerView
import core.AppState
import app.actions2.ActionClickListener
import app.actions2.CrashReporter
import app.actions2.NetworkChangeReceiver
import app.actions2.PlaybackController
import app.actions2.SeekBarListener
import app.database.RefreshTracksTask
import app.util.ResultUtils
import app.common.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.player.AudioFocusListener
import app.player.AudioPlayer
import app.player.BitmapLoadAction
import app.player.BrowseChildrenCoroutine
import app.player.ControlClickListener
import app.player.HeadsetReceiver
import app.player.LayoutUpdateTask
import app.player.LocalMediaItemProvider
import app.player.MediaSessionCallback
import app.player.OverlayDismissTask
import app.player.PipTouchListener
import app.player.PlaybackNotificationReceiver
import app.player.PlaybackRunnable
import app.player.PlaybackStateSaver
import app.player.PlaybackTickerTask
import app.player.PlayerControls
import app.player.PlayerLayoutTask
import app.player.PlayerServiceAction
import app.player.PlayerServiceHolder
import app.player.PlayerTask
import app.player.PlayerTask2
import app.player.PlayerTouchListener
import app.player.ProviderFactory
import app.player.QueueItemFactory
import app.player.RadioItemFactory
import app.player.ScreenStateReceiver
import app.player.TrendingItemFactory
import app.player.ViewTouchListener
import app.player.WebPlayerView
import app.player.YouTubeJsBridge
import app.playlist.Playlist
import player.ui.OpenOnYouTubeTouchListener
import player.ui.PanelClickListener
import player.ui.OverlayPanel
import player.ui.PanelTimerTask
import player.ui.SlideTouchListener
import app.settings.OptionsPersister
import app.core.AppContext
import app.actions2.TrackRunnable
import app.track.Track
import util.AutoplayLoadJob
import app.media3.MediaTextUtils
import app.media3.MediaUtils
import app.web.getWebView
import app.media3.SecureUtils
import app.media3.PermissionHelper
import app.media3.RepeatController
import app.media3.dpToPx
import app.media3.getDisplaySize
import app.media3.ResourceKeys
import java.util.Timer

/**
 * Static helpers reach the running service through the companion field instance, which onCreate
 * sets and onDestroy clears. Coroutines launched here use lifecycleScope, which the
 * ServiceLifecycleDispatcher in lifecycleRegistry drives.
 */
class PlayerService : MediaBrowserServiceCompat(), LifecycleOwner {

    companion object {
        /**
         * Set to true by toggleControlsVisibility and to false by hideControls. While it is true,
         * refreshNotificationState restarts the 2500 ms close timer.
         */
        @JvmField var controlsVisible: Boolean = false

        /**
         * Read only by applyFloatingLayout. When it is set and controlsVisible is also true, that
         * method clears it and calls hideControls before it posts the layout task.
         */
        @JvmField var pendingHide: Boolean = false

        /**
         * Set to true by hideOverlay once the window has shrunk to 1x1. It is cleared by
         * restoreFromMinimized, refreshWindowType and resetPlaybackState. While it is set,
         * postAudioLayout and restoreOverlay do nothing.
         */
        @JvmField var overlayHidden: Boolean = false

        /**
         * While this is true, showArtwork returns at once, so the window keeps its current content
         * and size.
         */
        @JvmField var suspended: Boolean = false

        /**
         * Created in onStartCommand with reference counting turned off, so the single release in
         * onDestroy undoes any number of acquire calls.
         */
        @JvmField var wakeLock: PowerManager.WakeLock? = null

        /**
         * Replaced by initWebPlayer, destroyed and set to null in onDestroy. It is marked volatile
         * because synchronized methods, posted tasks and coroutines all read it, and most of them
         * return early when it is null.
         */
        @Volatile @JvmField var playerView: WebPlayerView? = null

        /**
         * Rebuilt on every foreground start after the previous player has been released. onDestroy
         * stops it and sets it to null.
         */
        @Volatile @JvmField var playerManager: AudioPlayer? = null

        /**
         * Inflated by createFloatingView, which updateLayout calls when this is null.
         * addFloatingView puts it into the window manager outside pip mode; in pip mode
         * attachFloatingToActivity gives it to the main activity instead.
         */
        @JvmField var floatingView: FrameLayout? = null

        /**
         * Obtained in onStartCommand. Until then, every addView and updateViewLayout call made
         * through the null-safe operator does nothing.
         */
        @JvmField var windowManager: WindowManager? = null

        /**
         * Looked up on first use by createCloseViews or createFloatingView and kept from then on.
         */
        @JvmField var layoutInflater: LayoutInflater? = null

        /**
         * This panel and the three views below are built together by createCloseViews.
         * addFloatingView calls that method when this field is still null.
         */
        @JvmField var closePanelView: FrameLayout? = null

        /**
         * A black window that covers the whole screen. It is added hidden and shown by
         * showPocketScreen.
         */
        @JvmField var closeBackground: FrameLayout? = null

        /**
         * setCloseVisibility always shows or hides this view together with closePanelView.
         */
        @JvmField var closeView: LinearLayout? = null

        @JvmField var closePanelLayout: RelativeLayout? = null

        @JvmField var closePanelRed: RelativeLayout? = null

        @JvmField var created: Boolean = false

        /**
         * headsetFilter and headsetReceiver are built only once, when the receiver is still null.
         * They are then registered again on every foreground start and unregistered by
         * unregisterReceivers.
         */
        @JvmField var headsetFilter: IntentFilter? = null

        @JvmField var headsetReceiver: HeadsetReceiver? = null

        /**
         * The running service, or null before onCreate and after onDestroy. Static callers such as
         * handlePlayPause and loadRelatedTracks go through it.
         */
        @JvmField var instance: PlayerService? = null

        /**
         * Posts to the main looper. onDestroy removes every callback still queued on it.
         */
        @JvmField val mainHandler: Handler = Handler(Looper.getMainLooper())

        /**
         * From API 26 on, overlayTypeHigh and overlayTypeLow hold the same value, so choosing
         * between them only makes a difference on older releases.
         */
        @JvmField val overlayTypeHigh: Int = if (Build.VERSION.SDK_INT >= 26) 2038 else 2010

        @JvmField val overlayTypeLow: Int = if (Build.VERSION.SDK_INT < 26) 2007 else 2038

        /**
         * A single shared instance. setExpanded changes its margins in place and assigns it again
         * to playerView, so every view holding this object sees the new margins.
         */
        @JvmField val fullScreenLayoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(-1, -1)

        /**
         * This test chooses the path for most of the service. When it is true, the track goes to
         * playerManager; when it is false, the track goes to the web player. An out-of-range
         * position yields a blank Track, and that Track decides the result.
         */
        @JvmStatic
        fun isCurrentVideo(): Boolean {
            return getCurrentTrack().hasValidUrl
        }

        /**
         * Used as the test for whether the floating window should exist for an audio-path track,
         * and whether that track shows the video surface instead of the artwork image.
         */
        @JvmStatic
        fun currentHasArt(): Boolean {
            return getCurrentTrack().hasUrlId()
        }

        /**
         * Every condition must hold: the app is not active, the track is a YouTube entry, the last
         * bridge event was less than 3000 ms ago, the keyguard flags are not cleared, no
         * pocket-mode handler is set, and the option is on. For example, an event 2999 ms ago
         * passes, while one exactly 3000 ms ago fails.
         */
        @JvmStatic
        fun isPocketScreenActive(): Boolean {
            return !LifeCycleManager.isActive && getCurrentTrack().isYouTube &&
                System.currentTimeMillis() - YouTubeJsBridge.lastEventTimeMs < 3000L &&
                !AppState.keyguardFlagsCleared && ResultUtils.pocketModeHandler == null && Options.pocketScreen
        }

        /**
         * Does nothing in pip mode or while the given layout is detached. Window-manager
         * exceptions are reported without being rethrown.
         */
        @JvmStatic
        fun updateFloatingLayout(layout: FrameLayout?, params: WindowManager.LayoutParams?) {
            try {
                if (!Options.pip && layout?.parent != null) {
                    windowManager?.updateViewLayout(floatingView, params)
                }
            } catch (e: Exception) {
                CrashReporter.report(e, false)
            }
        }

        /**
         * A null array, and any null entries in it, are skipped. true sets each view to 0 and
         * false sets it to 4.
         */
        @JvmStatic
        fun setViewsVisible(visible: Boolean, views: Array<View?>?) {
            if (views != null) {
                for (view in views) {
                    if (view == null) {
                        continue
                    }
                    view.visibility = if (visible) 0 else 4
                }
            }
        }

        /**
         * Acts only in pip mode, with a live main activity that has no pipContainer yet. Repeated
         * calls therefore attach the floating view once, until the activity clears that container.
         */
        @JvmStatic
        fun attachFloatingToActivity() {
            val activity = BaseApplication.mainActivity
            if (activity != null && !activity.isDestroyed && !activity.isFinishing && Options.pip && activity.pipContainer == null) {
                val view = floatingView
                if (view != null) {
                    activity.pipContainer = view
                    activity.attachPipView(activity.bottomControls)
                }
            }
        }

        /**
         * Compares the name exactly against five fixed package names. onGetRoot uses it to allow
         * search, and handleRemoteCommand uses it to skip launching the main activity.
         */
        @JvmStatic
        fun isAllowedBrowser(packageName: String): Boolean {
            return packageName == "com.google.android.mediasimulator" ||
                packageName == "com.google.android.carassistant" ||
                packageName == "com.google.android.projection.gearhead" ||
                packageName == "com.google.android.autosimulator" ||
                packageName == "com.google.android.googlequicksearchbox"
        }

        /**
         * Calls stop when the manager reports that it is playing, or when its player has
         * playWhenReady set. With no manager, or a player that is neither, the method returns
         * without doing anything.
         */
        @JvmStatic
        fun stopAudioPlayer() {
            val manager = playerManager
            if (manager == null || !manager.isPlaying()) {
                val current = playerManager ?: return
                val player = current.player
                if (player == null || !player.playWhenReady) {
                    return
                }
            }
            playerManager?.player?.stop()
        }

        /**
         * The queue id is the track's hashCode widened to Long. The media id is the trackId as
         * text, and the subtitle comes from displayTitle.
         */
        @JvmStatic
        fun toQueueItems(tracks: ArrayList<Track>): ArrayList<MediaSessionCompat.QueueItem> {
            val queueItems = ArrayList<MediaSessionCompat.QueueItem>(tracks.size)
            for (track in tracks) {
                val description = MediaDescriptionCompat.Builder()
                    .setMediaId(track.trackId.toString())
                    .setTitle(track.title)
                    .setSubtitle(track.displayTitle)
                    .build()
                queueItems.add(MediaSessionCompat.QueueItem(description, track.hashCode().toLong()))
            }
            return queueItems
        }

        /**
         * Returns 0 when there is no manager or no player yet.
         */
        @JvmStatic
        fun getAudioSessionId(): Int {
            var sessionId = 0
            if (playerManager != null) {
                val player = playerManager?.player
                if (player != null) {
                    sessionId = player.audioSessionId
                }
            }
            return sessionId
        }

        /**
         * Any position outside 0..lastIndex, including -1 or any index into an empty list, returns
         * a new blank Track rather than throwing.
         */
        @JvmStatic
        fun getCurrentTrack(): Track {
            val tracks = PlaybackController.playlist.tracks
            val position = Options.playlistPosition
            return if (position >= 0 && position <= tracks.lastIndex) tracks[position] else Track()
        }

        /**
         * Returns an empty string when nothing should play: when the list is empty, or when repeat
         * is 0 and the position is already on the last index. playNext treats the empty string as
         * the end of the list.
         */
        @JvmStatic
        fun skipToNext(manual: Boolean): String {
            if (PlaybackController.playlist.hasNoTracks()) {
                return ""
            }
            if (Options.repeat == 0 && Options.playlistPosition >= PlaybackController.playlist.tracks.size - 1) {
                return ""
            }
            // With repeat 2 and an automatic advance, the position stays put, so the same track's
            // urlId is returned and replayed. For example, 3 tracks at position 2 with repeat 1
            // step to 3, which fails the size check, so the position wraps to 0.
            if (Options.repeat != 2 || manual) {
                Options.playlistPosition += 1
                if (Options.playlistPosition >= PlaybackController.playlist.tracks.size) {
                    if (Options.repeat == 1) {
                        PlayerControls.setPlaylistPosition(0)
                    } else {
                        Options.playlistPosition -= 1
                    }
                } else {
                    PlayerControls.setPlaylistPosition(Options.playlistPosition)
                }
            }
            return getCurrentTrack().urlId
        }

        /**
         * A null result means nothing to play: either the list is empty, or repeat is 0 at
         * position 0. With repeat 1 at position 0 the position wraps to the last index; with
         * repeat 2 it stays at 0 and returns that track.
         */
        @JvmStatic
        fun skipToPrevious(): String? {
            if (PlaybackController.playlist.hasNoTracks()) {
                return null
            }
            if (Options.repeat == 0 && Options.playlistPosition <= 0) {
                return null
            }
            Options.playlistPosition -= 1
            if (Options.playlistPosition < 0) {
                if (Options.repeat == 1) {
                    PlayerControls.setPlaylistPosition(PlaybackController.playlist.tracks.size - 1)
                } else {
                    Options.playlistPosition += 1
                }
            } else {
                PlayerControls.setPlaylistPosition(Options.playlistPosition)
            }
            return getCurrentTrack().urlId
        }

        /** True unless the context, or the context it wraps, is a finishing or destroyed activity. */
        private fun isAlive(context: ContextWrapper): Boolean {
            if (context is Activity) {
                return !(context.isDestroyed || context.isFinishing)
            }
            // Only one level of wrapping is examined. A context whose activity sits deeper in the
            // chain counts as alive.
            val baseContext = context.baseContext
            if (baseContext is Activity) {
                return !(baseContext.isDestroyed || baseContext.isFinishing)
            }
            return true
        }
    }

    var moreButton: ImageView? = null
    var lockButton: ImageView? = null
    var favoriteButton: ImageView? = null
    var expandButton: ImageView? = null
    var fullscreenButton: ImageView? = null
    var headerCloseButton: ImageView? = null
    var positionText: TextView? = null
    var durationText: TextView? = null
    var seekBar: SeekBar? = null
    /**
     * Set by resetPlaybackState. openAppActivity compares the time against it to decide whether to
     * show the wait toast.
     */
    var restoredAt: Long = 0L
    /**
     * play resets this to false and sets it to true for a track with a urlId when the window is no
     * wider than the smallest entry of playerView.sizes.
     */
    var artworkFits: Boolean = false
    var artworkView: ImageView? = null
    var youTubeContainer: RelativeLayout? = null
    var exoPlayerView: PlayerView? = null
    /**
     * Created with width 0 in onStartCommand. Layout methods change its x, y, width, height, type
     * and gravity, then apply it through updateFloatingLayout or addFloatingView.
     */
    var floatingParams: WindowManager.LayoutParams? = null
    /**
     * Assigned in onCreate. Any use before that throws, because the property is lateinit.
     */
    lateinit var playerNotificationManager: PlaybackNotificationReceiver
    var closeImageLayout: RelativeLayout? = null
    var restartPending: Boolean = false
    var keyguardHandler: Handler? = null
    /**
     * exitFullscreen clears it. While it is true, showArtwork returns early, updateLayout also
     * runs for audio-path tracks without art, and play and showFloatingIfHidden skip their layout
     * refresh.
     */
    var dragging: Boolean = false
    var secondaryHandler: Handler? = null
    var screenReceiver: ScreenStateReceiver? = null
    var connectivityReceiver: NetworkChangeReceiver? = null
    /**
     * Blocks a second link dialog while one is open. The cancel button, the OK button and the
     * dismiss listener all reset it.
     */
    var urlDialogShown: Boolean = false
    /**
     * Makes unregisterReceivers run only once per registration. It also lets onStartCommand drop
     * the previous set of receivers before registering new ones.
     */
    var receiversRegistered: Boolean = false
    var tinyMode: Boolean = false
    /**
     * Set by the foreground action. While it is false, handleRemoteCommand binds the service
     * before acting.
     */
    @Volatile var foregroundStarted: Boolean = false
    /**
     * Written only by setStopped. handlePlayPause, showArtwork and resumeIfStopped all branch on
     * it.
     */
    @Volatile var stopped: Boolean = false
        private set
    @Volatile var stopRequested: Boolean = false

    /** Set when a transient audio focus loss paused the player, so a later gain resumes it. */
    var resumeOnFocus: Boolean = false

    /** Set while the volume is ducked for a transient focus loss. */
    var buffering: Boolean = false
    var floatingContainerHidden: Boolean = false

    /** Set while the floating player is hidden for a page change; kept as [floatingContainerHidden]. */
    var suspendRequested: Boolean
        get() = floatingContainerHidden
        set(value) {
            floatingContainerHidden = value
        }

    var mediaSession: MediaSessionCompat? = null
    var openAppHandler: Handler? = null
    var closeHintHandler: Handler? = null
    var equalizer: Equalizer? = null
    var fullscreenRequested: Boolean = false
    /**
     * Set to true on the first acquireWakeLock call that gets past the dismissal check. Nothing in
     * this class resets it, so the main activity is launched from there only once.
     */
    @Volatile var wakeRequested: Boolean = false
    var bassBoost: BassBoost? = null
    var virtualizer: Virtualizer? = null
    /**
     * Counts automatic skips in play. The test uses the value from before the increment, so six
     * skips in a row go through, and the seventh failure resets the counter and posts a message
     * instead.
     */
    @Volatile var retryCount: Int = 0
    var reverb: PresetReverb? = null
    /**
     * The first play or pause command (3 or 4) sets this and is carried out. Later ones only save
     * the playback state; see handleRemoteCommand.
     */
    var commandReceived: Boolean = false
    var controlsHandler: Handler? = null
    var resumed: Boolean = false
    var collapseHandler: Handler? = null
    var controlsLocked: Boolean = false
    var playPauseButton: ImageView? = null
    var appPlayPauseButton: ImageView? = null
    var closeFullscreenButton: ImageView? = null
    var collapseButton: ImageView? = null
    var nextButton: ImageView? = null
    var previousButton: ImageView? = null
    var repeatButton: ImageView? = null
    var shuffleButton: ImageView? = null
    /**
     * presetCount and bandCount start at -1, meaning not yet read. applyEqualizer fills each one
     * from the equalizer the first time it needs it.
     */
    var presetCount: Short = -1
    var bandCount: Short = -1
    var controlViews: Array<View?> = arrayOf()
    var expandedViews: Array<View?> = arrayOf()

    /** Runs once the web player reports it is ready. */
    var pendingAction: () -> Any = ProviderFactory.nullProvider
    /**
     * Set by onGetRoot. handleRemoteCommand checks it to decide whether a missing activity has to
     * be launched.
     */
    var browserPackage: String = ""
    val lifecycleRegistry = ServiceLifecycleDispatcher(this)
    val audioFocusListener = AudioFocusListener(this)
    /**
     * Posted 2000 ms after each foreground start.
     */
    val hideRunnable = PlaybackTickerTask(this, 0)
    val touchListener = PipTouchListener(this)
    val dragTouchListener = PlayerTouchListener(this)
    val viewTouchListener = ViewTouchListener(this, 0)
    var pendingSeekMs: Long = -1L
    /**
     * The four lazy values below are built on first access, so creating the service does not build
     * them.
     */
    val playbackLazy = lazy(PlayerServiceAction(this, 1))
    /**
     * Captured when the service object is constructed. Android constructs services on the main
     * thread, so runOnMainThread compares the current thread against this one.
     */
    val mainThread: Thread = Thread.currentThread()
    /**
     * Records the most recent parent id that onLoadChildren was asked for.
     */
    var lastParentId: String = ""
    val mediaCacheLazy = lazy(LocalMediaItemProvider(this))
    val playlistLazy = lazy(TrendingItemFactory(this))
    val presetsLazy = lazy(RadioItemFactory(this))
    val queueLazy = lazy(QueueItemFactory(this))

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry.lifecycle

    /**
     * Builds browser items for at most 300 tracks, at indexes 0 to 299. For example, 450 tracks
     * yield 300 items, and 12 tracks yield 12.
     */
    suspend fun buildMediaItems(tracks: ArrayList<Track>): ArrayList<MediaBrowserCompat.MediaItem> {
        var browserChildren: List<Track> = tracks
        val itemList = ArrayList<MediaBrowserCompat.MediaItem>()
        if (tracks.isEmpty()) {
            // Nothing queued: fall back to the saved playlist from the database.
            val savedPlaylist = Playlist()
            // The database step runs inside withContext on DbExecutors.executor. The coroutine
            // resumes only after that block returns, and only then is savedPlaylist.tracks read.
            withContext(DbExecutors.executor) { DatabaseReadAction(this@PlayerService, RefreshTracksTask(savedPlaylist)) }
            browserChildren = savedPlaylist.tracks
        }
        val itemCount = browserChildren.size
        var index = 0
        while (index < itemCount && index <= 299) {
            val builder = MediaDescriptionCompat.Builder()
                .setMediaId(browserChildren[index].trackId.toString())
                .setTitle(browserChildren[index].title)
            val track = browserChildren[index]
            // Tracks with a valid URL choose their icon from artistArtWeb and coverArt through
            // pickArtwork. All other tracks use coverArt directly.
            val iconUri = if (track.hasValidUrl) {
                MediaTextUtils.pickArtwork(track.artistArtWeb, track.coverArt)
            } else {
                track.coverArt
            }
            val description = builder.setIconUri(Uri.parse(iconUri)).build()
            itemList.add(MediaBrowserCompat.MediaItem(description, 2))
            index++
        }
        return itemList
    }

    /**
     * The pending close callbacks are removed and the handler is dropped first, so a queued timer
     * cannot run after the controls have been hidden here.
     */
    fun hideControls() {
        controlsHandler?.let { ResultUtils.clearCallbacks(it) }
        controlsHandler = null
        controlsVisible = false
        val views = controlViews
        if (views.isNotEmpty()) {
            setViewsVisible(false, views)
        }
    }

    /**
     * Requires overlay permission and a web player. It adds three windows, all starting hidden: a
     * bottom panel the width of the screen, a black background covering the whole screen, and a
     * close target sized to its content.
     */
    fun createCloseViews() {
        if (PermissionHelper.hasOverlayPermission(this) && playerView != null) {
            if (layoutInflater == null) {
                layoutInflater = getSystemService("layout_inflater") as LayoutInflater?
            }
            val type = overlayTypeLow
            val params = WindowManager.LayoutParams(-1, -2, type, 262664, -3)
            val closeParams = WindowManager.LayoutParams(-2, -2, type, 262664, -3)
            val background = layoutInflater?.inflate(R.layout.service_close_background, null, false) as FrameLayout
            closePanelView = background
            closePanelLayout = background.findViewById<RelativeLayout>(R.id.close_panel)
            closePanelRed = closePanelView?.findViewById<RelativeLayout>(R.id.close_panel_red)
            params.gravity = 81
            closePanelView?.visibility = 8
            val fullParams = WindowManager.LayoutParams(-1, -1, type, 262664, -3)
            val blackScreen = FrameLayout(applicationContext)
            closeBackground = blackScreen
            blackScreen.layoutParams = fullParams
            closeBackground?.setBackgroundColor(-16777216)
            closeBackground?.visibility = 8
            windowManager?.addView(closePanelView, params)
            windowManager?.addView(closeBackground, fullParams)
            val close = layoutInflater?.inflate(R.layout.service_close, null, false) as LinearLayout
            closeView = close
            closeParams.gravity = 81
            close.visibility = 8
            windowManager?.addView(closeView, closeParams)
            closeImageLayout = closeView?.findViewById<RelativeLayout>(R.id.close_image_layout)
        }
    }

    /**
     * Inflates and wires the floating player. In pip mode it hands the view to the activity, then
     * moves playerView into youTubeContainer and positions the window at the saved Options.x and
     * Options.y. Listener codes in ControlClickListener choose the action each button takes.
     */
    fun createFloatingView() {
        if (layoutInflater == null) {
            layoutInflater = getSystemService("layout_inflater") as LayoutInflater?
        }
        floatingView = layoutInflater?.inflate(R.layout.floating_player_view, null, false) as FrameLayout
        attachFloatingToActivity()
        floatingView?.findViewById<View>(R.id.custom_exo_next)?.setOnClickListener(ControlClickListener(this, 0))
        floatingView?.findViewById<View>(R.id.custom_exo_prev)?.setOnClickListener(ControlClickListener(this, 7))
        floatingView?.findViewById<View>(R.id.exo_fullscreen_button)?.setOnClickListener(ActionClickListener(6))
        youTubeContainer = floatingView?.findViewById<RelativeLayout>(R.id.fpv_yt_player_view)
        val webPlayer = playerView
        // A web player that is still attached elsewhere is detached, WebPlayerView.current is
        // cleared, and getWebView is asked for the view again before it is added here.
        if (webPlayer != null) {
            val parent = webPlayer.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(playerView)
                WebPlayerView.current = null
                initWebPlayer()
            }
        }
        youTubeContainer?.addView(playerView, fullScreenLayoutParams)
        // The web player stays invisible until play or setArtworkVisible decides which surface to
        // show.
        playerView?.visibility = 4
        val params = floatingParams
        params?.gravity = 51
        params?.x = Options.x
        params?.y = Options.y
        addFloatingView()
        artworkView = floatingView?.findViewById<ImageView>(R.id.fpv_artwork_view)

        // The header buttons start hidden and appear only through expandedViews when
        // setExpanded(true) runs.
        val headerClose = floatingView?.findViewById<ImageView>(R.id.fpv_header_close)
        headerCloseButton = headerClose
        headerClose?.setOnClickListener(ControlClickListener(this, 8))
        headerCloseButton?.visibility = 8

        val expand = floatingView?.findViewById<ImageView>(R.id.fpv_header_expand)
        expandButton = expand
        expand?.setOnClickListener(ControlClickListener(this, 9))
        expandButton?.visibility = 8

        val fullscreen = floatingView?.findViewById<ImageView>(R.id.fpv_header_fullscreen)
        fullscreenButton = fullscreen
        fullscreen?.setOnClickListener(ControlClickListener(this, 10))
        fullscreenButton?.visibility = 8

        val more = floatingView?.findViewById<ImageView>(R.id.fpv_header_more)
        moreButton = more
        more?.setOnClickListener(ControlClickListener(this, 11))
        moreButton?.visibility = 8

        val lock = floatingView?.findViewById<ImageView>(R.id.fpv_lock)
        lockButton = lock
        lock?.setOnClickListener(ControlClickListener(this, 12))
        lockButton?.visibility = 8

        val favorite = floatingView?.findViewById<ImageView>(R.id.fpv_header_favorite)
        favoriteButton = favorite
        favorite?.setOnClickListener(ControlClickListener(this, 13))
        favoriteButton?.visibility = 8

        positionText = floatingView?.findViewById<TextView>(R.id.fpv_position_fullscreen)
        durationText = floatingView?.findViewById<TextView>(R.id.fpv_duration_fullscreen)
        val bar = floatingView?.findViewById<SeekBar>(R.id.fpv_seekbar)
        seekBar = bar
        bar?.setOnSeekBarChangeListener(SeekBarListener(this, 2))
        seekBar?.progressDrawable?.setColorFilter(-1, PorterDuff.Mode.MULTIPLY)
        // Handing the seek bar to the web player lets it update the bar's progress itself.
        playerView?.seekBar = seekBar

        val repeat = floatingView?.findViewById<ImageView>(R.id.fpv_repeat_fullscreen)
        repeatButton = repeat
        repeat?.setOnClickListener(ControlClickListener(this, 14))

        val shuffle = floatingView?.findViewById<ImageView>(R.id.fpv_shuffle_fullscreen)
        shuffleButton = shuffle
        shuffle?.setOnClickListener(ControlClickListener(this, 1))

        val previous = floatingView?.findViewById<ImageView>(R.id.fpv_previous_fullscreen)
        previousButton = previous
        previous?.setOnClickListener(ControlClickListener(this, 2))

        val playPause = floatingView?.findViewById<ImageView>(R.id.fpv_play_pause_fullscreen)
        playPauseButton = playPause
        playPause?.setOnClickListener(ControlClickListener(this, 3))

        // The app icon button is loaded only outside pip mode. In pip mode appPlayPauseButton
        // stays null and every use of it does nothing.
        if (!Options.pip) {
            val appIcon = floatingView?.findViewById<ImageView>(R.id.fpv_play_pause_app)
            appPlayPauseButton = appIcon
            if (appIcon != null) {
                Glide.with(this).load(R.drawable.ic_launcher)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.empty).dontAnimate().into(appIcon)
            }
        }

        val closeFullscreen = floatingView?.findViewById<ImageView>(R.id.fpv_close_fullscreen)
        closeFullscreenButton = closeFullscreen
        closeFullscreen?.setOnClickListener(ControlClickListener(this, 4))

        val collapse = floatingView?.findViewById<ImageView>(R.id.fpv_collapse_fullscreen)
        collapseButton = collapse
        collapse?.setOnClickListener(ControlClickListener(this, 5))

        val next = floatingView?.findViewById<ImageView>(R.id.fpv_next_fullscreen)
        nextButton = next
        next?.setOnClickListener(ControlClickListener(this, 6))

        // controlViews fade with toggleControlsVisibility. expandedViews are shown only in the expanded
        // layout.
        controlViews = arrayOf(previousButton, playPauseButton, nextButton, closeFullscreenButton, collapseButton)
        // The web player's transport buttons are in both arrays, so they fade with the controls
        // and also appear in the expanded layout.
        expandedViews = arrayOf(
            previousButton, playPauseButton, nextButton, durationText, positionText, seekBar,
            headerCloseButton, expandButton, repeatButton, shuffleButton, moreButton, favoriteButton,
            lockButton, fullscreenButton
        )
    }

    /**
     * The audio path answers with the manager's active flag, and the web path with
     * playbackActivated. A missing engine counts as inactive.
     */
    @Synchronized
    fun isPlaybackActive(): Boolean {
        if (isCurrentVideo()) {
            val manager = playerManager
            if (manager == null || !manager.active) {
                return false
            }
        } else {
            val webPlayer = playerView
            if (webPlayer == null || !webPlayer.playbackActivated) {
                return false
            }
        }
        return true
    }

    /**
     * Stores the requested position first, then checks the track in order: empty URL, filter,
     * network, title filter, then screen and overlay. Only after every check passes does it start
     * the audio player or the web player.
     */
    @Synchronized
    fun play(positionMs: Long, playlistPosition: Int, manual: Boolean) {
        if (RepeatController.repeatingSince != -1L) {
            (RepeatController.instanceLazy.value as RepeatController).stopRepeat()
        }
        // The new position must be stored before refreshWindowType and getCurrentTrack run,
        // because both read Options.playlistPosition.
        Options.positionMs = positionMs
        Options.playlistPosition = playlistPosition
        refreshWindowType()
        val track = getCurrentTrack()
        if (track.isUrlEmpty) {
            return
        }
        // A filtered track gets only a posted notice; it is not skipped.
        if (!TrackFilter.isTrackAllowed(track)) {
            mainHandler.post(PlayerTask2(this, 1))
            return
        }
        if (!track.isYouTube && !track.hasUrlId() && !overlayHidden) {
            hideOverlay()
        }
        BaseApplication.mainHandler.post(OverlayDismissTask(false, 0))
        // The && binds more tightly, so network is needed for web-path tracks, stations, TuneIn
        // entries, and tracks that need a download and are not temporary.
        if (!isCurrentVideo() || track.isStation || track.isTuneIn || track.needsDownload && !track.isTemporaryTrack) {
            // A null activeNetworkInfo is treated as offline. A manual request posts a notice; an
            // automatic one skips ahead through the retryCount limit.
            val connectivity = getSystemService("connectivity") as ConnectivityManager?
            if (connectivity?.activeNetworkInfo == null) {
                if (manual) {
                    mainHandler.post(PlayerTask2(this, 2))
                    return
                }
                if (retryCount++ > 5) {
                    retryCount = 0
                    mainHandler.post(PlayerTask2(this, 3))
                } else {
                    playNext(true)
                }
                return
            }
        }
        // Only web-path tracks in a non-empty list are title-filtered. A rejected title uses the
        // same retry limit as going offline.
        if (!isCurrentVideo() && PlaybackController.playlist.hasTracks()) {
            if (!TrackFilter.isTitleAllowed(track.title)) {
                if (retryCount++ > 5) {
                    retryCount = 0
                    mainHandler.post(PlayerTask2(this, 4))
                } else {
                    playNext(true)
                }
                return
            }
        }
        if (!isCurrentVideo()) {
            // The web player needs an interactive screen and an overlay (or picture-in-picture).
            val powerManager = getSystemService("power") as PowerManager?
            var interactive = false
            // If isInteractive throws, the screen counts as not interactive, and the request falls
            // into the retry-or-message branch.
            if (powerManager != null) {
                interactive = try {
                    powerManager.isInteractive
                } catch (e: Exception) {
                    CrashReporter.report(e, false)
                    false
                }
            }
            if (!interactive || !(PermissionHelper.hasOverlayPermission(this) || Options.pip)) {
                if (retryCount++ > 5) {
                    retryCount = 0
                    // The message depends on the permission. With overlay permission, the
                    // screen-off explanation is shown; without it, the user is prompted to grant
                    // the permission.
                    val message = if (PermissionHelper.hasOverlayPermission(this)) {
                        MediaTextUtils.htmlToPlainText(getString(R.string.screen_off_explanation))
                    } else {
                        getString(R.string.draw_overlay_prompt)
                    }
                    DialogHelper.postToastMessage(this, message)
                } else {
                    playNext(true)
                }
                return
            }
        }
        // Audio path: the web player is hidden and any web playback is paused, so that only
        // playerManager plays the track.
        if (isCurrentVideo()) {
            postAudioLayout()
            if (track.hasUrlId() && floatingView == null && playerView != null) {
                createFloatingView()
            }
            playerView?.visibility = 4
            if (artworkView != null) {
                artworkFits = false
                setArtworkVisible(true)
                artworkView?.setOnTouchListener(dragTouchListener)
                appPlayPauseButton?.visibility = 4
                if (track.hasUrlId() && isAlive(this)) {
                    if (playerView != null) {
                        val params = floatingParams
                        if (params != null) {
                            // For example, a window width of 200 against sizes[0][0] of 240 sets
                            // artworkFits to true. A missing sizes entry counts as 0, so only a
                            // width of 0 or less would fit.
                            val width = params.width
                            val smallestWidth = playerView?.sizes?.get(0)?.get(0) ?: 0
                            if (width <= smallestWidth) {
                                artworkFits = true
                            }
                        }
                    }
                    val view = artworkView
                    if (view != null) {
                        Glide.with(this).load(track.coverArt).dontAnimate()
                            .placeholder(R.drawable.art1).fitCenter().into(view)
                    }
                }
            }
            val webPlayer = playerView
            if (webPlayer != null && webPlayer.playing) {
                playerView?.pausePlayback()
                hideOverlay()
            }
            // The third argument is always true on this path.
            playerManager?.playTrack(track, positionMs, true)
        } else {
            // Web path: the audio player is stopped and the web player is shown, then the video
            // loads at once if the player is ready.
            mainHandler.post(PlayerTask2(this, 13))
            attachFloatingToActivity()
            // Reads as pip || (!dragging && overlayHidden). In pip mode restoreFromMinimized is
            // called every time, but it only acts when the overlay is hidden.
            if (Options.pip || !dragging && overlayHidden) {
                restoreFromMinimized()
            }
            playerView?.visibility = 0
            setArtworkVisible(false)
            appPlayPauseButton?.visibility = 4
            stopAudioPlayer()
            val webPlayer = playerView
            if (webPlayer != null && webPlayer.ready) {
                playerView?.loadVideo(Options.positionMs, track.urlId)
            } else {
                // The deferred load keeps the track captured here, not the track that happens to
                // be current when the web player becomes ready.
                pendingAction = TrackRunnable(track, 6)::run
            }
        }
        val favorite = track.isFavorite
        if (favoriteButton != null) {
            mainHandler.post(PlayerLayoutTask(this, favorite, 1))
        }
    }

    /**
     * Posts only for an audio-path track while nothing is being dragged and the overlay is not
     * hidden.
     */
    fun postAudioLayout() {
        if (!dragging && isCurrentVideo() && !overlayHidden) {
            mainHandler.post(PlayerTask2(this, 15))
        }
    }

    /**
     * Does nothing unless hideOverlay ran earlier. updateLayout(true) then applies the size from
     * Options.size, or pins the window to 1x1 when tinyMode is set.
     */
    fun restoreFromMinimized() {
        if (overlayHidden) {
            overlayHidden = false
            updateLayout(true)
        }
    }

    /** Shrinks the overlay window to a single pixel. */
    fun hideOverlay() {
        // Before it shrinks, this shows artwork without resizing, hides the pocket screen,
        // collapses the expanded layout and cancels the collapse timer. Web playback is paused;
        // the audio player keeps playing.
        showArtwork(false, true)
        if (PlaybackController.pocketScreenShown) {
            OverlayPanel.instance.hide()
        }
        setExpanded(false)
        collapseHandler?.let { ResultUtils.clearCallbacks(it) }
        overlayHidden = true
        controlsLocked = false
        if (!isCurrentVideo()) {
            playerView?.pausePlayback()
        }
        val params = floatingParams
        params?.x = 0
        params?.y = Options.y
        params?.width = 1
        params?.height = 1
        updateFloatingLayout(floatingView, params)
    }

    /**
     * An empty result from skipToNext ends the list: an audio-path track is marked through
     * setStopped(false). Otherwise playback restarts at 0 ms and the position is synced.
     */
    @Synchronized
    fun playNext(manual: Boolean) {
        if (skipToNext(manual).length == 0) {
            if (isCurrentVideo()) {
                setStopped(false)
            }
        } else {
            play(0L, Options.playlistPosition, manual)
            PlayerControls.setPlaylistPosition(Options.playlistPosition)
        }
    }

    /**
     * true refreshes the cover directly from the current track's art. false loads the bitmap on
     * the IO dispatcher in the notifier's service scope. Both then broadcast the widget update,
     * limited to this package.
     */
    fun updateNotification(show: Boolean) {
        if (show) {
            val track = getCurrentTrack()
            playerNotificationManager.updateCover(this, track.coverArt)
        } else {
            val notifier = playerNotificationManager
            notifier.service.lifecycleScope.launch(Dispatchers.IO) { BitmapLoadAction(notifier, this@PlayerService).execute() }
        }
        try {
            sendBroadcast(Intent("com.atpc.widgets.notify.update").setPackage(packageName))
        } catch (e: Exception) {
            CrashReporter.report(e, false)
        }
    }

    /**
     * Autoplay loading starts near the end of the list. With 10 tracks, positions 8 and 9 meet the
     * size - 2 bound. The task posted at the end runs in every case.
     */
    fun loadRelatedTracks() {
        if (Options.autoPlay && Options.playlistPosition >= PlaybackController.playlist.tracks.size - 2) {
            val playlist = PlaybackController.playlist
            if (playlist.hasTracks()) {
                val service = instance
                if (service != null && isAlive(service)) {
                    service.lifecycleScope.launch(Dispatchers.IO, block = AutoplayLoadJob(this, playlist))
                }
            }
        }
        mainHandler.post(PlayerTask2(this, 7))
    }

    /**
     * Collapses the window, then opens the main activity through a PendingIntent with request code
     * 0. A follow-up task is scheduled for 5001 ms later, replacing any earlier one. With
     * showFullscreen, the intent carries the extra "fullscreen" set to true.
     */
    fun openAppActivity(showFullscreen: Boolean) {
        fullscreenRequested = true
        // Within 5000 ms of resetPlaybackState, the app may still be loading, so a wait toast is shown.
        if (System.currentTimeMillis() - restoredAt < 5000L) {
            DialogHelper.postToastMessage(this, getString(R.string.loading_please_wait))
        }
        if (PlaybackController.pocketScreenShown) {
            OverlayPanel.instance.hide()
        }
        collapseHandler?.let { ResultUtils.clearCallbacks(it) }
        setExpanded(false)
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(276824064)
        if (showFullscreen) {
            val bundle = Bundle()
            bundle.putBoolean("fullscreen", true)
            intent.putExtras(bundle)
        }
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, SecureUtils.flagsModern)
        try {
            pendingIntent.send()
            if (openAppHandler == null) {
                openAppHandler = Handler(Looper.getMainLooper())
            }
            openAppHandler?.let { ResultUtils.clearCallbacks(it) }
            openAppHandler?.postDelayed(PlayerTask2(this, 0), 5001L)
        } catch (e: PendingIntent.CanceledException) {
            CrashReporter.report(e, false)
        }
    }

    /**
     * An empty url is replaced by the cached prefix followed by the current urlId. Nothing opens
     * unless a web view exists and the current track has a non-blank urlId.
     */
    fun openExternal(url: String) {
        var target = url
        if (target.length == 0) {
            target = ResourceKeys.getCachedString() + getCurrentTrack().urlId
        }
        if (applicationContext.getWebView() != null && getCurrentTrack().hasUrlId() &&
            !getCurrentTrack().urlId.isBlank()
        ) {
            val intent = Intent("android.intent.action.VIEW", Uri.parse(target)).setFlags(276824064)
            try {
                startActivity(intent)
                // The follow-up task runs 500 ms after the view activity starts. If startActivity
                // throws, only the error dialog is shown.
                mainHandler.postDelayed(PlayerTask2(this, 23), 500L)
            } catch (e: Exception) {
                DialogHelper.showError()
            }
        }
    }

    @Synchronized
    fun resumeIfStopped() {
        // Toggles only when stopped is true, so calling it again after the toggle does nothing.
        if (stopped) {
            togglePlayback()
        }
    }

    @Synchronized
    fun togglePlayback() {
        handlePlayPause(true)
    }

    /**
     * The window type is refreshed when forced, for web-path tracks, or for audio-path tracks with
     * art. The stopped branch then adjusts the lock-screen flags and the window, and finally one
     * engine is toggled.
     */
    @Synchronized
    fun handlePlayPause(force: Boolean) {
        if (force || !isCurrentVideo() || currentHasArt()) {
            refreshWindowType()
        }
        // stopped is the state before the toggle. Resuming shows the web player; pausing drops
        // the lock-screen flags and shows artwork instead.
        if (!stopped) {
            showFloatingIfHidden()
            AppState.keyguardFlagsCleared = false
        } else {
            AppState.keyguardFlagsCleared = true
            val activity = BaseApplication.mainActivity
            if (activity != null) {
                // API 27 and later use the activity setters; older releases clear the same state
                // through window flags.
                if (Build.VERSION.SDK_INT >= 27) {
                    activity.setShowWhenLocked(false)
                    activity.setTurnScreenOn(false)
                } else {
                    activity.window.clearFlags(6815744)
                }
            }
            showArtwork(true, false)
        }
        if (isCurrentVideo()) {
            val manager = playerManager
            if (manager != null) {
                // Playback resumes only if instance gets audio focus. If the request is denied, or
                // there is no instance, the audio player stays paused.
                if (manager.isPlaying()) {
                    manager.pausePlayback()
                } else {
                    val service = instance
                    if (service != null && service.requestAudioFocus()) {
                        manager.mainHandler.post(PlayerTask(manager, 1))
                        manager.startPlayback()
                    }
                }
            }
        } else {
            playerView?.togglePlayPause()
        }
    }

    /**
     * A null result from skipToPrevious means there is nothing to go back to, so no playback
     * starts. Otherwise the track plays from 0 ms and the position is synced.
     */
    @Synchronized
    fun playPrevious() {
        if (skipToPrevious() == null) {
            return
        }
        play(0L, Options.playlistPosition, true)
        PlayerControls.setPlaylistPosition(Options.playlistPosition)
    }

    /**
     * Each effect is disabled before it is released, then set to null so it can be rebuilt.
     * BassBoost is not handled here; onDestroy releases it separately.
     */
    fun releaseAudioEffects() {
        try {
            equalizer?.setEnabled(false)
            equalizer?.release()
            equalizer = null
            virtualizer?.setEnabled(false)
            virtualizer?.release()
            virtualizer = null
            reverb?.setEnabled(false)
            reverb?.release()
            reverb = null
        } catch (e: IllegalStateException) {
            CrashReporter.report(e, false)
        }
    }

    /**
     * Builds a new focus request on every call, with media usage and the listener called on the
     * main thread. Only a result of 1 counts as success; a missing audio service returns false.
     */
    fun requestAudioFocus(): Boolean {
        val audioManager = getSystemService("audio") as AudioManager?
        if (audioManager != null) {
            val listener = audioFocusListener
            val handler = Handler(Looper.getMainLooper())
            val attributes = AudioAttributesCompat.Builder().setUsage(AudioAttributesCompat.USAGE_MEDIA).build()
            val request = AudioFocusRequestCompat.Builder(1)
                .setOnAudioFocusChangeListener(listener, handler).setAudioAttributes(attributes).build()
            val result: Int = AudioManagerCompat.requestAudioFocus(audioManager, request)
            if (result == 1) {
                return true
            }
        }
        return false
    }

    /**
     * Acts only when the floating view exists, is detached, and the track has a urlId. It clears
     * overlayHidden and adds the view again with a type based on the keyguard state.
     */
    fun refreshWindowType() {
        val view = floatingView
        if (view != null && view.parent == null && getCurrentTrack().hasUrlId()) {
            overlayHidden = false
            try {
                val keyguard = getSystemService("keyguard") as KeyguardManager?
                if (keyguard != null && keyguard.inKeyguardRestrictedInputMode()) {
                    // Below API 26 a locked screen gets type 2010. On API 26 and later nothing is
                    // added while the keyguard is up.
                    if (Build.VERSION.SDK_INT < 26) {
                        floatingParams?.type = 2010
                        addFloatingView()
                    }
                } else {
                    floatingParams?.type = overlayTypeLow
                    addFloatingView()
                }
            } catch (e: Exception) {
                CrashReporter.report(e, false)
            }
        }
    }

    /**
     * On the main thread the runnable runs before this method returns; from any other thread it is
     * queued, and the method returns before it runs.
     */
    fun runOnMainThread(runnable: Runnable) {
        if (Thread.currentThread() != mainThread) {
            mainHandler.post(runnable)
        } else {
            runnable.run()
        }
    }

    /**
     * Adds the window only outside pip mode, for web-path tracks or audio tracks with art, with
     * overlay permission, a urlId, and the view not already attached. The close views are built
     * first if they are missing.
     */
    fun addFloatingView() {
        if (!Options.pip && (!isCurrentVideo() || currentHasArt())) {
            if (PermissionHelper.hasOverlayPermission(this) && getCurrentTrack().hasUrlId()) {
                if (floatingView?.parent == null) {
                    try {
                        if (closePanelView == null) {
                            createCloseViews()
                        }
                        windowManager?.addView(floatingView, floatingParams)
                    } catch (e: IllegalStateException) {
                        CrashReporter.report(e, false)
                    }
                }
            }
        }
    }

    /**
     * Returns true only when removeViewImmediate actually ran. In pip mode, without permission, or
     * for a detached or null group, nothing is removed.
     */
    fun removeOverlay(group: ViewGroup?): Boolean {
        var removed = false
        try {
            if (!Options.pip && group != null && group.parent != null) {
                if (PermissionHelper.hasOverlayPermission(this)) {
                    windowManager?.removeViewImmediate(group)
                    removed = true
                }
            }
        } catch (e: Exception) {
            CrashReporter.report(e, false)
        }
        return removed
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): MediaBrowserServiceCompat.BrowserRoot {
        // Search is allowed for a non-blank package whose uid is 1000 or this app's own uid, or
        // for a package on the fixed lists. The extras are filled in either way.
        val allowed = !clientPackageName.isBlank() && (1000 == clientUid ||
            android.os.Process.myUid() == clientUid ||
            clientPackageName == "com.android.systemui" ||
            clientPackageName == "com.google.android.wearable.app" ||
            isAllowedBrowser(clientPackageName))
        val activity: Activity? = BaseApplication.mainActivity
        // The caller's package is recorded unless it is the system UI while no live main activity
        // exists.
        if (activity != null && !activity.isDestroyed && !activity.isFinishing ||
            clientPackageName != "com.android.systemui"
        ) {
            browserPackage = clientPackageName
        }
        val extras = Bundle()
        extras.putBoolean("android.media.browse.SEARCH_SUPPORTED", allowed)
        extras.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true)
        extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2)
        extras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1)
        // Clients that are not allowed still get a root, but it is the "@empty@" id instead of
        // "__ROOT__".
        return if (allowed) MediaBrowserServiceCompat.BrowserRoot("__ROOT__", extras) else MediaBrowserServiceCompat.BrowserRoot("@empty@", extras)
    }

    /**
     * Each call cancels the previous collapse timer and starts a new handler, so the collapse task
     * runs 3500 ms after the latest call.
     */
    fun scheduleHideControls() {
        collapseHandler?.let { ResultUtils.clearCallbacks(it) }
        val handler = Handler(Looper.getMainLooper())
        collapseHandler = handler
        handler.postDelayed(PlayerTask2(this, 6), 3500L)
    }

    override fun onLoadChildren(parentId: String, result: MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>>) {
        // detach lets the coroutine send the result later, after this method has returned. The
        // media browser library requires this before returning without a result.
        result.detach()
        lastParentId = parentId
        lifecycleScope.launch(Dispatchers.IO, block = BrowseChildrenCoroutine(parentId, this, result))
    }

    /**
     * Restarts the controls timer so its task runs 2500 ms after the latest call. hideControls
     * cancels it.
     */
    fun scheduleCloseHandler() {
        controlsHandler?.let { ResultUtils.clearCallbacks(it) }
        val handler = Handler(Looper.getMainLooper())
        controlsHandler = handler
        handler.postDelayed(PlayerTask2(this, 9), 2500L)
    }

    /**
     * Restarts the ticker on keyguardHandler so its task runs 1000 ms after the latest call.
     */
    fun scheduleSeekUpdate() {
        keyguardHandler?.let { ResultUtils.clearCallbacks(it) }
        val handler = Handler(Looper.getMainLooper())
        keyguardHandler = handler
        handler.postDelayed(PlaybackTickerTask(this, 1), 1000L)
    }

    @Synchronized
    fun seekTo(positionMs: Long) {
        // Audio-path seeks are posted to the manager's own handler; web-path seeks go straight to
        // the web player.
        if (isCurrentVideo()) {
            val manager = playerManager
            if (manager != null) {
                try {
                    manager.mainHandler.post(com.applovin.exoplayer2.b.a0_2(manager, positionMs, 2))
                } catch (e: IllegalStateException) {
                    CrashReporter.report(e, false)
                }
            }
        } else {
            playerView?.seekTo2(positionMs)
        }
    }

    /**
     * Skips all work when the strength is 0 and no effect exists yet. Otherwise it replaces the
     * effect on the given session and brings it in line with Options.bassBoostStrength.
     */
    fun applyBassBoost(sessionId: Int) {
        if (Options.bassBoostStrength == 0 && bassBoost == null) {
            return
        }
        try {
            bassBoost?.release()
            val boost = BassBoost(0, sessionId)
            bassBoost = boost
            // A new effect that is already enabled only needs its strength changed, and it is
            // disabled when the strength is 0. For example, a disabled effect with strength 500
            // falls through, is enabled, and is set to 500.
            if (boost.enabled) {
                val current = bassBoost?.roundedStrength ?: 0.toShort()
                val strength = Options.bassBoostStrength
                if (current.toInt() != strength) {
                    bassBoost?.setStrength(strength.toShort())
                    if (Options.bassBoostStrength == 0) {
                        bassBoost?.setEnabled(false)
                    }
                    return
                }
            }
            val effect = bassBoost
            if (effect != null && !effect.enabled && Options.bassBoostStrength > 0) {
                bassBoost?.setEnabled(true)
                bassBoost?.setStrength(Options.bassBoostStrength.toShort())
            }
        } catch (e: RuntimeException) {
            CrashReporter.report(e, false)
        }
    }

    /**
     * With the equalizer option on, all three effects are released and a disabled equalizer is
     * created. applyEqualizer then sees enabled differ from the option and turns it on.
     */
    fun initEqualizer(sessionId: Int) {
        try {
            if (!Options.eqEnabled) {
                return
            }
            releaseAudioEffects()
            val eq = Equalizer(0, sessionId)
            equalizer = eq
            eq.setEnabled(false)
            applyEqualizer()
        } catch (e: Exception) {
            CrashReporter.report(e, false)
        }
    }

    /**
     * controlsLocked is updated even when there is no web player; the layout work below needs one.
     */
    fun setExpanded(expanded: Boolean) {
        this.controlsLocked = expanded
        if (playerView == null) {
            return
        }
        // Expanded: the collapse timer starts, artwork gives way to the web player, and the window
        // takes the sizes[3] width.
        if (expanded) {
            scheduleHideControls()
            if (!isCurrentVideo()) {
                val view = artworkView
                if (view != null && view.visibility == 0) {
                    playerView?.visibility = 0
                    setArtworkVisible(false)
                    appPlayPauseButton?.visibility = 4
                    artworkView?.scaleX = 1.0f
                    artworkView?.scaleY = 1.0f
                    updateLayout(true)
                }
            }
            val margins = fullScreenLayoutParams
            // The 48 dp top margin and 96 dp bottom margin add up to the 144 dp added to the
            // height below. The video area therefore keeps the sizes[3] height; for example, a
            // sizes[3] height of 338 at a density of 2 gives a window height of 288 + 338 = 626.
            margins.setMargins(0, dpToPx(this, 48), 0, dpToPx(this, 96))
            playerView?.layoutParams = margins
            youTubeContainer?.requestLayout()
            val params = floatingParams
            params?.x = 0
            params?.y = Options.y
            if (params != null) {
                params.width = playerView?.sizes?.get(3)?.get(0) ?: 0
            }
            val heightParams = floatingParams
            if (heightParams != null) {
                val height = playerView?.sizes?.get(3)?.get(1) ?: 0
                heightParams.height = dpToPx(this, 144) + height
            }
            updateLayout(false)
            setViewsVisible(true, expandedViews)
            // Full white marks shuffle as on; the dimmed grey marks it as off.
            shuffleButton?.setColorFilter(
                if (Options.shuffle) Color.argb(255, 255, 255, 255) else Color.argb(96, 96, 96, 96)
            )
            updateRepeatButton()
            val favorite = getCurrentTrack().isFavorite
            if (favoriteButton != null) {
                mainHandler.post(PlayerLayoutTask(this, favorite, 1))
            }
            // The web player writes its position and duration into these text views while the
            // layout is expanded.
            playerView?.textViewPosition = positionText
            playerView?.textViewDuration = durationText
        } else {
            // Collapsed: the margins are cleared, the window returns to the sizes[0] size, and the
            // artwork path is tried without keeping the size.
            val margins = fullScreenLayoutParams
            margins.setMargins(0, 0, 0, 0)
            playerView?.layoutParams = margins
            youTubeContainer?.requestLayout()
            setViewsVisible(false, expandedViews)
            val params = floatingParams
            if (params != null) {
                params.width = playerView?.sizes?.get(0)?.get(0) ?: 0
            }
            val heightParams = floatingParams
            if (heightParams != null) {
                heightParams.height = playerView?.sizes?.get(0)?.get(1) ?: 0
            }
            showArtwork(false, false)
        }
    }

    /**
     * Follows the same pattern as applyBassBoost. When the new effect is already enabled, only a
     * different preset is applied; otherwise a preset above 0 is set before the effect is enabled.
     */
    fun applyPresetReverb(sessionId: Int) {
        if (Options.reverbPreset == 0 && reverb == null) {
            return
        }
        try {
            reverb?.release()
            val presetReverb = PresetReverb(0, sessionId)
            reverb = presetReverb
            if (presetReverb.enabled) {
                val current = reverb?.preset ?: 0.toShort()
                val preset = Options.reverbPreset
                if (current.toInt() != preset) {
                    reverb?.setPreset(preset.toShort())
                    if (Options.reverbPreset == 0) {
                        reverb?.setEnabled(false)
                    }
                    return
                }
            }
            val effect = reverb
            if (effect != null && !effect.enabled) {
                val preset = Options.reverbPreset
                if (preset > 0) {
                    reverb?.setPreset(preset.toShort())
                    reverb?.setEnabled(true)
                }
            }
        } catch (e: RuntimeException) {
            CrashReporter.report(e, false)
        }
    }

    /**
     * Acts only when the floating view exists, is detached, and pip is off. It switches the view's
     * own layout params to overlayTypeHigh before calling addFloatingView.
     */
    @Synchronized
    fun ensureFloatingOnTop() {
        val view = floatingView
        if (view != null) {
            if (floatingView?.parent == null && !Options.pip) {
                val params = floatingView?.layoutParams as WindowManager.LayoutParams?
                params?.type = overlayTypeHigh
                addFloatingView()
            }
        }
    }

    /**
     * Follows the same pattern as applyBassBoost. The virtualization mode is forced whenever a
     * strength is set.
     */
    fun applyVirtualizer(sessionId: Int) {
        if (Options.virtualizerStrength == 0 && virtualizer == null) {
            return
        }
        try {
            virtualizer?.release()
            val effect = Virtualizer(0, sessionId)
            virtualizer = effect
            if (effect.enabled) {
                val current = virtualizer?.roundedStrength ?: 0.toShort()
                if (current.toInt() != Options.virtualizerStrength) {
                    virtualizer?.forceVirtualizationMode(2)
                    virtualizer?.setStrength(Options.virtualizerStrength.toShort())
                    if (Options.virtualizerStrength == 0) {
                        virtualizer?.setEnabled(false)
                    }
                    return
                }
            }
            val current = virtualizer
            if (current != null && !current.enabled && Options.virtualizerStrength > 0) {
                virtualizer?.setEnabled(true)
                virtualizer?.forceVirtualizationMode(2)
                virtualizer?.setStrength(Options.virtualizerStrength.toShort())
            }
        } catch (e: RuntimeException) {
            CrashReporter.report(e, false)
        }
    }

    /**
     * Restarts any running controls or collapse timer, then flips the current track's favorite
     * flag. For example, a track that is not a favorite gets 1, the button shows it as a favorite,
     * and the app is told with true.
     */
    fun refreshNotificationState() {
        if (controlsVisible) {
            scheduleCloseHandler()
        }
        if (controlsLocked) {
            scheduleHideControls()
        }
        val track = getCurrentTrack()
        if (playerView != null) {
            val favorite = if (!track.isFavorite) 1 else 0
            track.favorite = favorite.toByte()
            if (favoriteButton != null) {
                mainHandler.post(PlayerLayoutTask(this, favorite != 0, 1))
            }
            val trackId = track.trackId
            val coverArt = track.coverArt
            BaseApplication.mainHandler.post { AppContext.app?.notifyFavoriteChanged(favorite != 0, coverArt, trackId) }
        }
    }

    /**
     * When the panel goes from hidden to visible, a timer hides both views again after 3000 ms.
     * That timer replaces any hint timer already queued.
     */
    @Synchronized
    fun setCloseVisibility(visibility: Int) {
        val background = closePanelView
        if (background != null && closeView != null) {
            if (visibility == 0 && background.visibility != 0) {
                if (closeHintHandler == null) {
                    closeHintHandler = Handler(Looper.getMainLooper())
                }
                closeHintHandler?.let { ResultUtils.clearCallbacks(it) }
                closeHintHandler?.postDelayed({ setCloseVisibility(8) }, 3000L)
            }
            closePanelView?.visibility = visibility
            closeView?.visibility = visibility
        }
    }

    /**
     * In pip mode the dialog uses the main activity; otherwise it uses the service. OK closes the
     * dialog and opens url through openExternal.
     */
    fun showLinkDialog(messageRes: Int, url: String) {
        if (urlDialogShown) {
            return
        }
        urlDialogShown = true
        val context: Context? = if (Options.pip) BaseApplication.mainActivity else this
        if (context != null) {
            try {
                val builder = AlertDialog.Builder(context, DialogHelper.DIALOG_THEME)
                builder.setNegativeButton(context.getString(R.string.cancel)) { di, _ ->
                    urlDialogShown = false
                    di.dismiss()
                }
                builder.setPositiveButton(context.getString(R.string.ok)) { di, _ ->
                    urlDialogShown = false
                    di.dismiss()
                    openExternal(url)
                }
                val cancelListener = CancelListener(this, 1)
                builder.setOnCancelListener(cancelListener)
                // However the dialog closes, urlDialogShown is cleared.
                builder.setOnDismissListener { urlDialogShown = false }
                // The dismiss listener also clears urlDialogShown, so the dialog can be shown
                // again however it was closed.
                builder.setMessage(context.getString(messageRes))
                val dialog = builder.create()
                DialogHelper.showDialogSafely(applicationContext, dialog)
            } catch (e: Exception) {
                CrashReporter.report(e, false)
            }
        }
    }

    /**
     * Collapses and hides the floating player and shows the black background. It then rebuilds the
     * pocket window and adds it with a fade.
     */
    fun showPocketScreen() {
        collapseHandler?.let { ResultUtils.clearCallbacks(it) }
        setExpanded(false)
        setFloatingVisible(false)
        val pocket = OverlayPanel.instance
        if (instance != null) {
            closeBackground?.visibility = 0
        }
        PlaybackController.pocketScreenShown = true
        pocket.service = instance
        // Any earlier pocket window is removed and its fields are cleared. As a result, whenever a
        // window manager was held, the layout is inflated fresh below.
        if (pocket.service != null) {
            val manager = pocket.windowManager
            if (manager != null) {
                val root = pocket.rootView
                if (root != null) {
                    try {
                        manager.removeView(root)
                    } catch (e: Exception) {
                        CrashReporter.report(e, false)
                    }
                }
                pocket.windowManager = null
                pocket.layoutParams = null
                pocket.inflater = null
                pocket.rootView = null
            }
            val params = WindowManager.LayoutParams(-1, -1, overlayTypeLow, 16778248, -3)
            pocket.layoutParams = params
            params.gravity = 83
            params.flags = Int.MIN_VALUE
            if (pocket.windowManager == null) {
                val service = instance
                if (service != null) {
                    pocket.windowManager = service.getSystemService("window") as WindowManager?
                }
            }
            if (pocket.inflater == null) {
                val service = instance
                if (service != null) {
                    pocket.inflater = service.getSystemService("layout_inflater") as LayoutInflater?
                }
            }
            if (pocket.rootView == null) {
                val view = pocket.inflater?.inflate(R.layout.pocket_screen_smart, null)
                pocket.rootView = view
                view?.isSoundEffectsEnabled = false
                val unlockThumb = pocket.rootView?.findViewById<ImageView>(R.id.unlock_thumb)
                val unlockCaption = pocket.rootView?.findViewById<TextView>(R.id.unlockCaption)
                pocket.trackName = pocket.rootView?.findViewById(R.id.trackName)
                pocket.artistName = pocket.rootView?.findViewById(R.id.ArtistBatterySaver)
                val openOnYouTube = pocket.rootView?.findViewById<View>(R.id.bs_open_on_youtube)
                openOnYouTube?.setOnClickListener(PanelClickListener(pocket, 0))
                if (openOnYouTube != null) {
                    val service = instance
                    openOnYouTube.setOnTouchListener(OpenOnYouTubeTouchListener(pocket, service))
                }
                pocket.chevrons = arrayOf(
                    pocket.rootView?.findViewById<View>(R.id.chevron_third),
                    pocket.rootView?.findViewById<View>(R.id.chevron_second),
                    pocket.rootView?.findViewById<View>(R.id.chevron_first)
                )
                pocket.exitCaption = pocket.rootView?.findViewById(R.id.exitCaption)
                pocket.explanation = pocket.rootView?.findViewById(R.id.pocketScreenExplanation)
                pocket.playerCaption = pocket.rootView?.findViewById(R.id.playerCaption)
                pocket.gotItButton = pocket.rootView?.findViewById(R.id.buttonGotIt)
                val panel = pocket.rootView?.findViewById<RelativeLayout>(R.id.unlock_panel)
                pocket.unlockPanel = panel
                panel?.setBackgroundColor(PlaybackNotificationReceiver.accentColor)
                pocket.updateTrackInfo()
                pocket.updateCaptions()
                pocket.updateExplanation()
                pocket.gotItButton?.setOnClickListener(PanelClickListener(pocket, 1))
                if (unlockThumb != null) {
                    unlockThumb.setOnTouchListener(SlideTouchListener(unlockThumb, pocket, unlockCaption))
                }
            }
            if (PermissionHelper.hasOverlayPermission(instance) && pocket.windowManager != null) {
                val root = pocket.rootView
                if (root != null && pocket.layoutParams != null) {
                    root.setOnTouchListener(ViewTouchListener(pocket, 1))
                    pocket.isAnimating = true
                    pocket.alpha = 0.3f
                    val timer = Timer()
                    // The fade starts at alpha 0.3 and is driven every 50 ms after a 250 ms delay;
                    // the task receives the timer as an argument.
                    timer.schedule(PanelTimerTask(pocket, timer, 0), 250L, 50L)
                    pocket.windowManager?.addView(pocket.rootView, pocket.layoutParams)
                }
            }
        }
    }

    /**
     * Binds the service if the foreground has not started, and launches the main activity for
     * packages that are not on the allowed list when no live activity exists. The command is
     * posted only when the playlist has tracks.
     */
    fun handleRemoteCommand(command: Int) {
        if (!foregroundStarted) {
            PlayerControls.bindPlayerService(applicationContext)
        }
        if (!isAllowedBrowser(browserPackage)) {
            val activity = BaseApplication.mainActivity
            if (activity == null || activity.isDestroyed || activity.isFinishing) {
                launchMainActivity()
            }
        }
        // Only the first play or pause command is carried out. Later ones save position, duration,
        // shuffle and stopped through PlaybackStateSaver, but only while a live activity exists,
        // and they post nothing.
        if (command == 3 || command == 4) {
            if (commandReceived) {
                if (PlaybackController.playlist.hasTracks() && Options.playlistPosition != -1) {
                    val playlistPosition = Options.playlistPosition
                    val positionMs = Options.positionMs
                    val duration = getDurationMs()
                    val shuffle = Options.shuffle
                    val playing = stopped
                    val activity = BaseApplication.mainActivity
                    if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                        BaseApplication.mainHandler.post(
                            PlaybackStateSaver(playlistPosition, positionMs, duration, shuffle, playing)
                        )
                    }
                }
                return
            }
            commandReceived = true
        }
        if (PlaybackController.playlist.hasTracks()) {
            mainHandler.post(PlaybackRunnable(command, this))
        }
    }

    /**
     * Opens the main activity through a PendingIntent. A canceled intent is reported rather than
     * thrown.
     */
    fun launchMainActivity() {
        val flags = SecureUtils.flagsLegacy
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(604110848)
        // Request code 1040 keeps this PendingIntent separate from the request-code-0 one in
        // openAppActivity, so neither replaces the other.
        val pendingIntent = PendingIntent.getActivity(this, 1040, intent, flags)
        try {
            pendingIntent.send()
        } catch (e: PendingIntent.CanceledException) {
            CrashReporter.report(e, false)
        }
    }

    /**
     * Does nothing without a web player, without overlay permission, or in pip mode. The resize
     * itself runs later in the posted task.
     */
    fun applyFloatingLayout(scale: Float, mode: Int, x: Int, y: Int, animate: Boolean) {
        if (playerView == null) {
            return
        }
        if (PermissionHelper.hasOverlayPermission(this) && !Options.pip) {
            if (pendingHide && controlsVisible) {
                pendingHide = false
                hideControls()
            }
            mainHandler.post(LayoutUpdateTask(this, mode, scale, x, y, animate))
        }
    }

    /**
     * Once playback is dismissed, nothing happens. Otherwise every call takes a new lock for 10000
     * ms, which releases on its own when the timeout ends; only the first call launches the main
     * activity.
     */
    @Synchronized
    fun acquireWakeLock() {
        if (PlaybackDismissal.dismissed) {
            return
        }
        val powerManager = getSystemService("power") as PowerManager?
        val lock = powerManager?.newWakeLock(1, "AtPlayer::ServiceCallMain")
        lock?.acquire(10000L)
        if (wakeRequested) {
            return
        }
        wakeRequested = true
        launchMainActivity()
    }

    /** True within 5000 ms of the foreground start in onStartCommand. */
    fun wasStartedRecently(): Boolean {
        return System.currentTimeMillis() - AppContext.serviceStartTime < 5000L
    }

    @Synchronized
    fun refreshFloatingSize() {
        val params = floatingParams
        if (params != null && params.width == 0 && (!isCurrentVideo() || currentHasArt())) {
            updateLayout(true)
        }
    }

    /**
     * Media browser binds go to the base class so browsing works. Any other intent gets a plain
     * Binder.
     */
    override fun onBind(intent: Intent): IBinder? {
        lifecycleRegistry.onServicePreSuperOnBind()
        if ("android.media.browse.MediaBrowserService" == intent.action) {
            return super.onBind(intent)
        }
        return Binder()
    }

    /**
     * Runs only for YouTube tracks outside pip mode. The window position is rotated and then
     * clamped to the new screen.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (getCurrentTrack().isYouTube && !Options.pip) {
            val landscape = newConfig.orientation == 2
            val params = floatingParams
            if (params != null) {
                // Rotate the window position along with the screen, then keep it on screen.
                val oldX = params.x
                // For example, after rotating to a 2000 x 1080 landscape screen with a 60 px
                // status bar, a 400 x 225 window at (100, 300) moves to (300, 980). The bottom
                // clamp then moves y to 1020 - 225 = 795.
                val screenWidth = getDisplaySize(this, true).x
                val screenHeight = getDisplaySize(this, true).y
                if (landscape) {
                    params.x = params.y
                    params.y = screenHeight - oldX
                } else {
                    params.x = screenWidth - params.y
                    params.y = oldX
                }
                if (params.x < 0) {
                    params.x = 0
                }
                if (params.y < 0) {
                    params.y = 0
                }
                val width = params.width
                if (params.x + width > screenWidth) {
                    params.x = screenWidth - width
                }
                val height = params.height
                val maxY = screenHeight - AppContext.statusBarHeight
                if (params.y + height > maxY) {
                    params.y = maxY - height
                }
                updateLayout(false)
            }
        }
    }

    /**
     * The session activity comes from the app's launch intent, or is null when there is none.
     * instance is set only after the session and token are in place.
     */
    override fun onCreate() {
        super.onCreate()
        lifecycleRegistry.onServicePreSuperOnCreate()
        playerNotificationManager = PlaybackNotificationReceiver(this)
        val manager = packageManager
        val launchIntent = manager?.getLaunchIntentForPackage(packageName)
        val sessionActivity = if (launchIntent != null) {
            PendingIntent.getActivity(this, 0, launchIntent, SecureUtils.flagsModern)
        } else {
            null
        }
        val session = MediaSessionCompat(this, "AT Player")
        session.setSessionActivity(sessionActivity)
        session.setCallback(MediaSessionCallback())
        session.isActive = true
        mediaSession = session
        // The token can be set only once per service object; setting it a second time throws.
        sessionToken = session.sessionToken
        instance = this
    }

    /**
     * instance is cleared first, so static callers stop reaching this service while it tears down.
     * Options are saved before the overlays and players are released.
     */
    override fun onDestroy() {
        val dispatcher = lifecycleRegistry
        dispatcher.onServicePreSuperOnDestroy()
        instance = null
        AppContext.serviceStartTime = -1L
        AppContext.lastCommandTime = -1L
        foregroundStarted = false
        OptionsPersister.saveProperties(this)
        created = false
        unregisterReceivers()
        // The wake lock is not reference-counted, so one release frees it however many times it
        // was acquired.
        wakeLock?.release()
        removeOverlay(floatingView)
        removeOverlay(closeView)
        removeOverlay(closePanelView)
        removeOverlay(closeBackground)
        closePanelView = null
        playerView?.destroy()
        playerView = null
        if (playerManager != null) {
            stopAudioPlayer()
            releaseAudioEffects()
            bassBoost?.release()
            playerManager = null
        }
        floatingView = null
        BaseApplication.mainActivity?.onPlayerServiceDestroyed()
        // Id 11 matches the foreground notification from onStartCommand, so that notification is
        // removed here.
        NotificationManagerCompat.from(playerNotificationManager.service).cancel(null, 11)
        val notifier = playerNotificationManager
        notifier.service.unregisterReceiver(notifier)
        controlsHandler?.let { ResultUtils.clearCallbacks(it) }
        collapseHandler?.let { ResultUtils.clearCallbacks(it) }
        ResultUtils.clearCallbacks(mainHandler)
        openAppHandler?.let { ResultUtils.clearCallbacks(it) }
        closeHintHandler?.let { ResultUtils.clearCallbacks(it) }
        keyguardHandler?.let { ResultUtils.clearCallbacks(it) }
        WebPlayerView.current = null
        val session = mediaSession
        if (session != null) {
            session.isActive = false
            session.release()
        }
        // The base class is destroyed last, after the session has been released.
        super.onDestroy()
    }

    override fun onStart(intent: Intent?, startId: Int) {
        lifecycleRegistry.onServicePreSuperOnStart()
        super.onStart(intent, startId)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // A null intent or an intent without an action does no work. Every path returns 2.
        val action = intent?.action ?: return 2
        // The foreground action does the main setup: notification, window manager, audio player,
        // wake lock, window params, receivers and the web player.
        if ("com.atpc.foreground" == action) {
            foregroundStarted = true
            try {
                // Foreground start failures are reported with extra details, and setup continues.
                val builder = NotificationCompat.Builder(this, "playback_notification")
                builder.setSmallIcon(R.drawable.ic_play_36)
                builder.setContentTitle(getString(R.string.loading))
                val notification = builder.build()
                if (AppState.useTypedForeground()) {
                    ServiceCompat.startForeground(this, 11, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
                } else {
                    startForeground(11, notification)
                }
            } catch (e: Exception) {
                CrashReporter.report(e, true, CrashReporter.buildErrorDetails(e, true))
            }
            windowManager = getSystemService("window") as WindowManager?
            playerManager?.player?.release()
            // The previous player is released first, so two players never hold audio resources at
            // once.
            playerManager = AudioPlayer(this, PlayerServiceAction(this, 0))
            val powerManager = getSystemService("power") as PowerManager?
            if (powerManager != null) {
                // The lock is named after this class and made not reference-counted. It is
                // acquired elsewhere.
                val lock = powerManager.newWakeLock(1, PlayerService::class.java.name)
                wakeLock = lock
                lock?.setReferenceCounted(false)
            }
            // The window starts at 0x0 with flags FLAG_HARDWARE_ACCELERATED, FLAG_LAYOUT_NO_LIMITS
            // and FLAG_NOT_FOCUSABLE, and is translucent (-3). refreshFloatingSize treats width 0
            // as not yet sized.
            floatingParams = WindowManager.LayoutParams(0, 0, overlayTypeLow, 16777736, -3)
            try {
                // Turn off the window move animation through the hidden private flag.
                val paramsClass = Class.forName("android.view.WindowManager\$LayoutParams")
                // If the hidden field cannot be found, the failure is reported and floatingParams
                // keeps all its other settings.
                val privateFlags = paramsClass.getField("privateFlags")
                val noMoveAnimation = paramsClass.getField("PRIVATE_FLAG_NO_MOVE_ANIMATION")
                val current = privateFlags.getInt(floatingParams)
                val updated = noMoveAnimation.getInt(floatingParams) or current
                privateFlags.setInt(floatingParams, updated)
            } catch (e: Exception) {
                CrashReporter.report(e, false)
            }
            // Registrations from an earlier foreground start are dropped first, so each receiver
            // is registered at most once.
            if (receiversRegistered) {
                unregisterReceivers()
            }
            // The network receiver starts with a fresh listener list, skipNextEvent set and no
            // last state. It checks the current network once for the new listener before being
            // registered.
            val receiver = NetworkChangeReceiver()
            receiver.listeners = ArrayList()
            receiver.skipNextEvent = true
            receiver.lastConnected = null
            connectivityReceiver = receiver
            val listener = PlayerServiceHolder(this)
            receiver.listeners.add(listener)
            receiver.handleNetworkState(listener)
            registerReceiver(connectivityReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
            // Both actions go into one filter with priority 1000.
            if (headsetReceiver == null) {
                headsetReceiver = HeadsetReceiver()
                val filter = IntentFilter()
                headsetFilter = filter
                filter.addAction("android.intent.action.HEADSET_PLUG")
                headsetFilter?.addAction("android.media.AUDIO_BECOMING_NOISY")
                headsetFilter?.priority = 1000
            }
            registerReceiver(headsetReceiver, headsetFilter)
            val screenFilter = IntentFilter()
            screenFilter.addAction("android.intent.action.SCREEN_OFF")
            screenFilter.addAction("android.intent.action.USER_PRESENT")
            val screen = ScreenStateReceiver()
            screenReceiver = screen
            registerReceiver(screen, screenFilter)
            receiversRegistered = true
            // The web player must exist before updateLayout and the touch listeners below are
            // applied, because each of them checks playerView.
            initWebPlayer()
            updateLayout(false)
            playerView?.setOnTouchListener(touchListener)
            artworkView?.setOnTouchListener(touchListener)
            appPlayPauseButton?.setOnTouchListener(touchListener)
            AppContext.serviceStartTime = System.currentTimeMillis()
            mainHandler.postDelayed(hideRunnable, 2000L)
        } else if ("com.atpc.widgets.previous" == action) {
            // With an empty list, each widget action shows a loading toast and sends a remote
            // command instead. For previous, playPrevious still runs afterward, but skipToPrevious
            // returns null for an empty list.
            if (PlaybackController.playlist.hasNoTracks()) {
                DialogHelper.postToastRes(this, R.string.loading, 1)
                handleRemoteCommand(2)
            }
            playPrevious()
        } else if ("com.atpc.widgets.play" == action) {
            // With an empty list, play sends command 1 and pause and next send command 2.
            // Otherwise play and pause both toggle through handlePlayPause.
            if (PlaybackController.playlist.hasNoTracks()) {
                DialogHelper.postToastRes(this, R.string.loading, 1)
                handleRemoteCommand(1)
            } else {
                handlePlayPause(false)
            }
        } else if ("com.atpc.widgets.pause" == action) {
            if (PlaybackController.playlist.hasNoTracks()) {
                DialogHelper.postToastRes(this, R.string.loading, 1)
                handleRemoteCommand(2)
            } else {
                handlePlayPause(false)
            }
        } else if ("com.atpc.widgets.next" == action) {
            if (PlaybackController.playlist.hasNoTracks()) {
                DialogHelper.postToastRes(this, R.string.loading, 1)
                handleRemoteCommand(2)
            } else {
                playNext(true)
            }
        }
        return 2
    }

    /**
     * Fetches the shared web view into playerView and gives it a black background. An error while
     * setting the color is only reported.
     */
    fun initWebPlayer() {
        playerView = applicationContext.getWebView()
        try {
            playerView?.setBackgroundColor(-16777216)
        } catch (e: Exception) {
            CrashReporter.report(e, false)
        }
    }

    /**
     * All controls share one 300 ms alpha animation. Each view's fade is posted separately to the
     * main thread.
     */
    fun toggleControlsVisibility() {
        val animation: Animation
        val visibility: Int
        if (controlsVisible) {
            animation = AlphaAnimation(1.0f, 0.0f)
            controlsVisible = false
            visibility = 4
        } else {
            animation = AlphaAnimation(0.0f, 1.0f)
            controlsVisible = true
            visibility = 0
        }
        animation.duration = 300L
        for (view in controlViews) {
            mainHandler.post(FadeTask(view, visibility, animation))
        }
    }

    /**
     * Clears the hidden flag and marks the restore time, then leaves fullscreen and tries the
     * artwork path.
     */
    fun resetPlaybackState() {
        overlayHidden = false
        restoredAt = System.currentTimeMillis()
        resumed = false
        exitFullscreen()
        showArtwork(false, false)
    }

    /**
     * Web path only: when the artwork is showing, it swaps back to the web player and resizes the
     * window unless a drag is in progress.
     */
    @Synchronized
    fun showFloatingIfHidden() {
        if (!isCurrentVideo()) {
            val view = artworkView
            if (view != null && view.visibility == 0 && playerView != null) {
                playerView?.visibility = 0
                setArtworkVisible(false)
                appPlayPauseButton?.visibility = 4
                artworkView?.let { it.scaleX = 1.0f; it.scaleY = 1.0f }
                appPlayPauseButton?.visibility = 4
                if (!dragging) {
                    updateLayout(true)
                }
            }
        }
    }

    /**
     * The flag is cleared before unregistering, so a second call does nothing even if an
     * unregister throws.
     */
    fun unregisterReceivers() {
        if (receiversRegistered) {
            receiversRegistered = false
            try {
                unregisterReceiver(connectivityReceiver)
                unregisterReceiver(headsetReceiver)
                unregisterReceiver(screenReceiver)
            } catch (e: IllegalArgumentException) {
                CrashReporter.report(e, false)
            }
        }
    }

    /** Replaces the paused web player with its artwork in a compact window. */
    fun showArtwork(force: Boolean, keepSize: Boolean) {
        // Returns early while the pocket screen is shown or suspended is set, for audio-path
        // tracks, when there is no web player, in web fullscreen, or when stopped is set and force
        // is false.
        if (PlaybackController.pocketScreenShown) {
            return
        }
        if (suspended) {
            return
        }
        if (!isCurrentVideo()) {
            val webPlayer = playerView
            if (webPlayer != null && !webPlayer.inFullscreen && (force || !stopped)) {
                // Without keepSize, a window at least as wide as the sizes[3] entry is left alone,
                // so the expanded layout keeps its video.
                if (!keepSize) {
                    val width = floatingParams?.width ?: 0
                    val expandedWidth = playerView?.sizes?.get(3)?.get(0) ?: 0
                    if (width >= expandedWidth) {
                        return
                    }
                }
                val inFullscreen = dragging
                if (inFullscreen) {
                    return
                }
                if (!inFullscreen) {
                    // The compact artwork window takes the sizes[4] entry at the saved Options.x
                    // and Options.y. With keepSize the new values are stored but not applied here.
                    val params = floatingParams
                    params?.x = Options.x
                    params?.y = Options.y
                    if (params != null) {
                        params.width = playerView?.sizes?.get(4)?.get(0) ?: 0
                    }
                    val heightParams = floatingParams
                    if (heightParams != null) {
                        heightParams.height = playerView?.sizes?.get(4)?.get(1) ?: 0
                    }
                    if (!keepSize) {
                        updateLayout(false)
                    }
                }
                // Tracks with a urlId load their thumbnail; other tracks fall back to the bundled
                // art.
                val options = RequestOptions().downsample(DownsampleStrategy.FIT_CENTER)
                if (isAlive(this)) {
                    val track = getCurrentTrack()
                    val artwork: Any? = if (track.hasUrlId()) {
                        MediaTextUtils.thumbnailUrl(track.urlId)
                    } else {
                        R.drawable.art1
                    }
                    val view = artworkView
                    if (view != null) {
                        Glide.with(this).load(artwork).apply(options).dontAnimate()
                            .placeholder(R.drawable.art1).into(view)
                    }
                }
                // The app icon button is shown only outside pip mode. The web player is hidden
                // last.
                setArtworkVisible(true)
                if (!Options.pip) {
                    appPlayPauseButton?.visibility = 0
                }
                playerView?.visibility = 4
            }
        }
    }

    fun updateRepeatButton() {
        val button = repeatButton
        if (button != null) {
            val repeat = Options.repeat
            // Any repeat value other than 0 or 1 shows the repeat-one icon. Only repeat 0 gets the
            // dimmed grey.
            button.setImageResource(
                if (repeat != 0 && repeat != 1) R.drawable.ic_repeat_one_24 else R.drawable.ic_repeat_24
            )
        }
        repeatButton?.setColorFilter(
            if (Options.repeat == 0) Color.argb(96, 96, 96, 96) else Color.argb(255, 255, 255, 255)
        )
    }

    /**
     * Tracks with a urlId show a PlayerView bound to the audio player instead of the image. That
     * view is looked up once and rebound to the current player on each call.
     */
    fun setArtworkVisible(show: Boolean) {
        if (show) {
            if (currentHasArt()) {
                if (exoPlayerView == null) {
                    val view = floatingView?.findViewById<PlayerView>(R.id.fpv_exo_player_view)
                    exoPlayerView = view
                    if (view != null) {
                        view.player = playerManager?.player
                    }
                }
                exoPlayerView?.visibility = 0
                exoPlayerView?.player = playerManager?.player
                artworkView?.visibility = 4
            } else {
                artworkView?.visibility = 0
                exoPlayerView?.visibility = 4
            }
            // The web container is hidden only for audio-path tracks. Hiding the artwork always
            // makes the container visible again.
            if (isCurrentVideo()) {
                youTubeContainer?.visibility = 4
            }
        } else {
            artworkView?.visibility = 4
            exoPlayerView?.visibility = 4
            youTubeContainer?.visibility = 0
        }
    }

    /**
     * With the equalizer option off, each of the three other effects is applied with session id 0,
     * and the equalizer itself is left as it is.
     */
    fun applyEqualizer() {
        val eqEnabled = Options.eqEnabled
        if (!eqEnabled) {
            applyBassBoost(0)
            applyVirtualizer(0)
            applyPresetReverb(0)
            return
        }
        try {
            equalizer?.enabled
            val current = equalizer
            if (current == null || eqEnabled != current.enabled) {
                if (!eqEnabled) {
                    if (bandCount < 0) {
                        bandCount = equalizer?.numberOfBands ?: 0.toShort()
                    }
                    val bands = bandCount
                    for (band in 0 until bands) {
                        equalizer?.setBandLevel(band.toShort(), 0)
                    }
                }
                equalizer?.setEnabled(eqEnabled)
            }
            // The preset count is read from the equalizer only once and then cached.
            if (presetCount < 0) {
                presetCount = equalizer?.numberOfPresets ?: 0.toShort()
            }
            // Preset indexes past the built-in ones select the custom levels.
            val customIndex = presetCount + 2
            // With presetCount 10, customIndex is 12. An eqPresetIndex of -1 becomes 12 and takes
            // the custom levels; any other index picks that entry of the built-in table.
            var presetIndex = Options.eqPresetIndex
            if (presetIndex == -1) {
                presetIndex = customIndex
            }
            if (bandCount < 0) {
                bandCount = equalizer?.numberOfBands ?: 0.toShort()
            }
            val bands = bandCount
            // Custom levels come from Options.eqBandLevelsCustom, falling back to one zero per
            // band. A built-in entry is split from the table on ";" and then on ",".
            val levels: Array<String> = if (presetIndex == customIndex) {
                OptionsPersister.valueOrDefault(Options.eqBandLevelsCustom, AppUtils.zeroList(bands.toInt()))!!
                    .split(",").toTypedArray()
            } else {
                OptionsPersister.valueOrDefault(
                    "300,0,0,0,300;500,300,-200,400,400;600,0,200,400,100;0,0,0,0,0;300,0,0,200,-100;400,100,900,300,0;500,300,0,100,300;400,200,-200,200,500;-100,200,500,100,-200;500,300,-100,300,500;0,800,400,100,1000;-170,270,50,-220,200;"
                        .split(";").toTypedArray()[presetIndex],
                    AppUtils.zeroList(bands.toInt())
                )!!.split(",").toTypedArray()
            }
            val bandLevels: ShortArray?
            if (levels.isNotEmpty()) {
                bandLevels = ShortArray(levels.size)
                for (i in levels.indices) {
                    // Each level is parsed as a float and truncated, so "12.7" becomes 12. A value
                    // that is not a number throws, and the catch below reports it.
                    bandLevels[i] = levels[i].toFloat().toInt().toShort()
                }
            } else {
                bandLevels = null
            }
            // Levels are written only to an enabled equalizer, and only for bands whose current
            // level differs.
            if (bandLevels != null) {
                val effect = equalizer
                if (effect != null && effect.enabled) {
                    for (i in bandLevels.indices) {
                        val eq = equalizer
                        if (eq == null || eq.getBandLevel(i.toShort()) != bandLevels[i]) {
                            equalizer?.setBandLevel(i.toShort(), bandLevels[i])
                        }
                    }
                }
            }
        } catch (e: Exception) {
            CrashReporter.report(e, false)
        }
    }

    /**
     * Outside pip mode, and only when both the web player and the floating view exist, the
     * visibility change is posted to the main thread. Otherwise it does nothing.
     */
    @Synchronized
    fun setFloatingVisible(visible: Boolean) {
        if (playerView != null && floatingView != null && !Options.pip) {
            mainHandler.post(PlayerLayoutTask(this, visible, 0))
            return
        }
    }

    fun restoreOverlay(repost: Boolean = false) {
        // Only the activation check runs under the lock; the rest of the method runs without it.
        val active = synchronized(this) {
            val webPlayer = playerView
            webPlayer != null && webPlayer.playbackActivated
        }
        if (!active) {
            return
        }
        // Nothing is restored while the overlay is hidden or the keyguard restricts input.
        if (overlayHidden) {
            return
        }
        val keyguard = getSystemService("keyguard") as KeyguardManager?
        if (keyguard != null && keyguard.inKeyguardRestrictedInputMode()) {
            return
        }
        // With repost, releases below API 26 outside pip mode also post a task carrying the low
        // overlay type.
        if (repost) {
            val type = overlayTypeLow
            if (Build.VERSION.SDK_INT < 26 && !Options.pip) {
                mainHandler.post(PlaybackRunnable(this, type))
            }
        }
        mainHandler.post(PlayerTask2(this, 8))
    }

    /**
     * Returns 0 when the active engine is missing. The value comes from the audio player or the
     * web player, depending on the current track.
     */
    @Synchronized
    fun getDurationMs(): Long {
        var duration = 0L
        if (isCurrentVideo()) {
            val player = playerManager?.player
            if (player != null) {
                duration = player.duration
            }
        } else if (playerView != null) {
            val webPlayer = playerView
            if (webPlayer != null) {
                duration = webPlayer.durationMs
            }
        }
        return duration
    }

    /**
     * The value is stored as given. When it is false, a task is posted and the notification
     * reloads its bitmap. An open pocket screen refreshes its captions in either case.
     */
    @Synchronized
    fun setStopped(playing: Boolean) {
        stopped = playing
        if (!stopped) {
            mainHandler.post(PlayerTask2(this, 16))
            updateNotification(false)
        }
        if (PlaybackController.pocketScreenShown) {
            mainHandler.post { OverlayPanel.instance.updateCaptions() }
        }
    }

    /**
     * Audio-path tracks without art need no window unless a drag is in progress. Resizing is
     * skipped or replaced while the pocket screen is up.
     */
    fun updateLayout(resize: Boolean) {
        if (!dragging && isCurrentVideo() && !currentHasArt()) {
            return
        }
        if (playerView == null) {
            return
        }
        // tinyMode pins the window to 1x1 px, as hideOverlay does.
        if (tinyMode) {
            val params = floatingParams
            params?.x = 0
            params?.y = Options.y
            params?.width = 1
            params?.height = 1
        } else if (resize) {
            if (PlaybackController.pocketScreenShown) {
                setFloatingVisible(false)
            } else {
                applyFloatingSize()
            }
        }
        // A missing floating view is created here, so the first layout pass also builds the
        // window.
        if (floatingView == null) {
            createFloatingView()
        }
        updateFloatingLayout(floatingView, floatingParams)
        // Every layout pass ends with the transport controls hidden.
        setViewsVisible(false, controlViews)
    }

    /**
     * Options.size indexes playerView.sizes. For example, size 1 applies the sizes[1] width and
     * height at the saved Options.x and Options.y.
     */
    fun applyFloatingSize() {
        val params = floatingParams
        params?.x = Options.x
        params?.y = Options.y
        if (params != null) {
            params.width = playerView?.sizes?.get(Options.size)?.get(0) ?: 0
        }
        val heightParams = floatingParams
        if (heightParams != null) {
            heightParams.height = playerView?.sizes?.get(Options.size)?.get(1) ?: 0
        }
    }

    /**
     * Restores the default touch listeners and saved size, then resets gravity and position.
     * updateLayout(true) then replaces x and y with Options.x and Options.y through
     * applyFloatingSize, unless tinyMode or the pocket screen takes another branch.
     */
    fun exitFullscreen() {
        dragging = false
        if (playerView == null) {
            return
        }
        playerView?.setOnTouchListener(touchListener)
        artworkView?.setOnTouchListener(touchListener)
        appPlayPauseButton?.setOnTouchListener(touchListener)
        playerView?.size = Options.size
        val params = floatingParams
        params?.gravity = 51
        params?.x = 0
        params?.y = 0
        updateLayout(true)
    }

    /** Runs [action] on the main thread: at once when called there, posted otherwise. */
    fun post(action: Runnable) = runOnMainThread(action)

    /** Declining the link dialog only closes it (showLinkDialog's cancel button does the same). */
    fun onUrlDialogDeclined() {}
}
