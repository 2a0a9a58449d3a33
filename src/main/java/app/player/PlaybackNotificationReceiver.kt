/*
 * Drives a media playback notification for a player service. It registers for seven app-private
 * broadcast actions, builds a notification and media-session state from the service's current
 * track, and turns notification button taps back into player calls. Cover art comes in through
 * updateCover or loadCover, which may finish later through Glide or Palette callbacks. Both end in
 * showNotification, which stores the bitmap in coverBitmap, calls buildNotification and posts the
 * result. buildNotification writes the shared companion field lastNotification, which
 * showNotification then posts, so the two must run in that order. Most state is read through the
 * static PlayerService.instance, and most steps tolerate it being null.
 */
package app.player

import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.RemoteViews
import android.widget.Toast

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.palette.graphics.Palette

import atradio.app.R

import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.at.player.PlayerService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.actions2.Analytics
import app.actions2.CrashReporter
import app.actions2.PlaybackController
import app.alerts.DialogHelper
import app.alerts.PlaybackDismissal
import app.core.AppContext
import app.media3.MediaTextUtils
import app.media3.SecureUtils
import app.settings.OptionsPersister
import app.web.getWebView
import androidx.media.app.NotificationCompat.MediaStyle
import com.bumptech.glide.Glide

import java.util.Objects
import kotlin.system.exitProcess

/**
 * The receiver registers itself with the service inside init, so it starts receiving the actions
 * as soon as it is constructed.
 */
class PlaybackNotificationReceiver(val service: PlayerService) : BroadcastReceiver() {

    /**
     * All seven broadcast PendingIntents share request code 100. They stay distinct because each
     * intent carries a different action, and the action takes part in intent matching, so one does
     * not replace another.
     */
    val pauseIntent: PendingIntent
    val playIntent: PendingIntent
    val previousIntent: PendingIntent
    val nextIntent: PendingIntent
    val addFavoriteIntent: PendingIntent
    val removeFavoriteIntent: PendingIntent
    val closeIntent: PendingIntent
    /**
     * Created lazily by updateCover and reused for every later Glide load.
     */
    var coverLoader: ArtworkTarget? = null
    /** ARGB background of the description area in the custom notification layouts. */
    var backgroundColor = -0x1f1f20
    /** Shown as notification text instead of the track title when not blank. */
    var lastTitle = ""
    /**
     * Holds the last artwork passed to showNotification. buildNotification falls back to the art1
     * drawable when it is null or recycled, and onReceive reuses it when only the favorite state
     * changes.
     */
    var coverBitmap: Bitmap? = null

    init {
        val packageName = service.packageName
        val i = SecureUtils.flagsModern
        // setPackage makes each broadcast explicit to this app, which matches the
        // RECEIVER_NOT_EXPORTED registration below, so taps still reach this receiver.
        pauseIntent = PendingIntent.getBroadcast(service, 100, Intent(ACTION_PAUSE).setPackage(packageName), i)
        playIntent = PendingIntent.getBroadcast(service, 100, Intent(ACTION_PLAY).setPackage(packageName), i)
        previousIntent = PendingIntent.getBroadcast(service, 100, Intent(ACTION_PREVIOUS).setPackage(packageName), i)
        nextIntent = PendingIntent.getBroadcast(service, 100, Intent(ACTION_NEXT).setPackage(packageName), i)
        addFavoriteIntent = PendingIntent.getBroadcast(service, 100, Intent(ACTION_ADD_FAVORITE).setPackage(packageName), i)
        removeFavoriteIntent = PendingIntent.getBroadcast(service, 100, Intent(ACTION_REMOVE_FAVORITE).setPackage(packageName), i)
        closeIntent = PendingIntent.getBroadcast(service, 100, Intent(ACTION_CLOSE).setPackage(packageName), i)
        val filter = IntentFilter()
        filter.addAction(ACTION_NEXT)
        filter.addAction(ACTION_PAUSE)
        filter.addAction(ACTION_PLAY)
        filter.addAction(ACTION_PREVIOUS)
        filter.addAction(ACTION_CLOSE)
        filter.addAction(ACTION_ADD_FAVORITE)
        filter.addAction(ACTION_REMOVE_FAVORITE)
        // The filter must list every action that onReceive handles; an action missing here never
        // arrives.
        ContextCompat.registerReceiver(service, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        // Channels exist only from API 26. The channel is created once, so later instances find it
        // and leave its existing settings alone, including any the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = NotificationManagerCompat.from(service)
            if (notificationManager.getNotificationChannelCompat(CHANNEL_ID) == null) {
                // A silent channel: playback updates make no sound, light or vibration.
                val channel = NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                    .setName(service.getString(R.string.application_title))
                    .setDescription(service.getString(R.string.genre_news))
                    .setSound(null, null)
                    .setLightsEnabled(false)
                    .setVibrationEnabled(false)
                    .setShowBadge(false)
                    .build()
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    /**
     * Picks the given artwork, or the bundled art1 drawable, derives the layout background from
     * it, then shows the notification. Palette.generate calls back asynchronously, so
     * showNotification runs later. A null palette or a missing dark muted swatch yields the
     * fallback color. If decoding the drawable also gives null, the notification is shown at once
     * with no cover, and backgroundColor keeps its previous value.
     */
    fun loadCover(context: Context, artwork: Bitmap?) {
        val art = artwork ?: (BitmapFactory.decodeResource(PlayerService.instance?.resources, R.drawable.art1))
        if (art == null) {
            showNotification(context, art)
            return
        }
        try {
            Palette.Builder(art).generate { palette ->
                backgroundColor = palette?.getDarkMutedColor(-0x9e9e9f) ?: -0x9e9e9f
                showNotification(context, art)
            }
        } catch (e: NoSuchMethodError) {
            backgroundColor = -0x9e9e9f
            showNotification(context, art)
            CrashReporter.report(e, false)
        } catch (e: Exception) {
            backgroundColor = -0x9e9e9f
            showNotification(context, art)
            CrashReporter.report(e, false)
        }
    }

    /**
     * Builds the notification into lastNotification without posting it; showNotification does the
     * posting. It also pushes playback state and metadata to the service's media session, so every
     * rebuild refreshes what session controllers read.
     */
    fun buildNotification(context: Context) {
        val builder = NotificationCompat.Builder(service, CHANNEL_ID)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // The action buttons are added to the notification only below API 33.
            val favoriteIntent: PendingIntent
            val favoriteIcon: Int
            // The button follows the current track. A favorite gets the filled icon and the remove
            // intent; anything else, including a missing service, gets the outline icon and the
            // add intent.
            if (PlayerService.instance != null && PlayerService.getCurrentTrack().isFavorite) {
                favoriteIntent = removeFavoriteIntent
                favoriteIcon = R.drawable.ic_favorite_24
            } else {
                favoriteIntent = addFavoriteIntent
                favoriteIcon = R.drawable.ic_favorite_border_24
            }
            builder.addAction(favoriteIcon, service.getString(R.string.favorites), favoriteIntent)
            builder.addAction(R.drawable.ic_previous_24, service.getString(R.string.previous), previousIntent)
            // The play/pause action is added only when the application context has a web view.
            // This changes how many actions there are and their positions, which the compact view
            // indices below depend on.
            if (context.applicationContext.getWebView() != null) {
                val playLabel: String
                val playIcon: Int
                val playAction: PendingIntent
                // Pause is offered only when both the stopped flag and isPlaybackActive are true.
                // Any other state, including a null service, offers play.
                if (PlayerService.instance != null && PlayerService.instance?.stopped == true && PlayerService.instance?.isPlaybackActive() == true) {
                    playLabel = service.getString(R.string.pause)
                    playIcon = R.drawable.ic_pause_24
                    playAction = pauseIntent
                } else {
                    playLabel = service.getString(R.string.play)
                    playIcon = R.drawable.ic_play_24
                    playAction = playIntent
                }
                builder.addAction(playIcon, playLabel, playAction)
            }
            builder.addAction(R.drawable.ic_next_24, service.getString(R.string.next), nextIntent)
            builder.addAction(R.drawable.ic_close_24, service.getString(R.string.exit), closeIntent)
        }
        var artist: String
        var title: String
        // Without a service there is no track, and the text falls back to the app title with an
        // empty title.
        val track = if (PlayerService.instance != null) PlayerService.getCurrentTrack() else null
        if (track != null) {
            // isBlank also treats whitespace as empty. For example, artist "  " with title "News"
            // gives artist "" and title "News". When both are blank, the app title becomes the
            // heading.
            if (track.artist.isBlank() && track.title.isBlank()) {
                artist = service.getString(R.string.application_title)
                title = ""
            } else {
                artist = if (track.artist.isBlank()) "" else track.artist
                title = if (track.title.isBlank()) "" else track.title
            }
        } else {
            artist = service.getString(R.string.application_title)
            title = ""
        }
        // A recycled bitmap cannot be drawn, so it is replaced by the art1 drawable the same way a
        // missing cover is.
        var largeIcon = coverBitmap
        if (largeIcon == null || largeIcon.isRecycled) {
            largeIcon = BitmapFactory.decodeResource(PlayerService.instance?.resources, R.drawable.art1)
        }
        // On API 26 and later the channel's low importance governs instead of this priority, which
        // only applies below that level.
        builder.setPriority(NotificationCompat.PRIORITY_MAX)
        builder.setSmallIcon(if (PlayerService.instance?.stopped == true) R.drawable.ic_pause_36 else R.drawable.ic_play_36)
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        // Together these let the user swipe the notification away, while tapping it does not
        // dismiss it.
        builder.setOngoing(false)
        builder.setAutoCancel(false)
        val contentIntent = Intent(service, MainActivity::class.java)
        contentIntent.flags = 536870912
        // The request code 100 does not clash with the broadcast intents above, because activity
        // and broadcast PendingIntents are separate kinds.
        builder.setContentIntent(PendingIntent.getActivity(service, 100, contentIntent, SecureUtils.flagsModern))
        builder.setContentTitle(artist)
        // A non-blank lastTitle overrides the track title. updateCover clears it on each new
        // cover.
        builder.setContentText(if (lastTitle.isBlank()) title else lastTitle)
        // Session state is published only when the service has a media session. Otherwise the
        // notification is built without it.
        if (PlayerService.instance?.mediaSession != null) {
            val playbackStateBuilder = PlaybackStateCompat.Builder()
                .setActions(2465663L)
            val playerService = PlayerService.instance
            var position: Long = 0
            if (playerService != null) {
                // The position is read while holding the service's monitor, so code synchronizing
                // on the same service sees it consistently. For video it is also stored in
                // Options.positionMs. With no manager or view, the position stays 0.
                synchronized(playerService) {
                    if (PlayerService.isCurrentVideo()) {
                        val manager = PlayerService.playerManager
                        if (manager != null) {
                            Options.positionMs = manager.player?.currentPosition ?: 0L
                            position = Options.positionMs
                        }
                    } else {
                        val view = PlayerService.playerView
                        if (view != null) {
                            position = view.currentPositionMs
                        }
                    }
                }
            }
            if (PlayerService.instance?.stopped == true) {
                playbackStateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, position, 1f)
            } else {
                playbackStateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, position, 1f)
            }
            // The favorite icon mirrors the notification's favorite button. The exit action uses
            // the platform cancel label.
            playbackStateBuilder.addCustomAction(
                PlaybackStateCompat.CustomAction.Builder(CUSTOM_ACTION_FAVORITE, PlayerService.instance?.getString(R.string.favorites),
                    if (PlayerService.instance != null && PlayerService.getCurrentTrack().isFavorite) R.drawable.ic_favorite_24 else R.drawable.ic_favorite_border_24).build())
            playbackStateBuilder.addCustomAction(
                PlaybackStateCompat.CustomAction.Builder(CUSTOM_ACTION_EXIT, PlayerService.instance?.getString(android.R.string.cancel), R.drawable.ic_close_24).build())
            PlayerService.instance?.mediaSession?.setPlaybackState(playbackStateBuilder.build())
            // The title fills the album, title and display title keys, and the artist fills both
            // artist keys. The album art again falls back to art1 when the icon is missing or
            // recycled. A missing service gives duration 0.
            PlayerService.instance?.mediaSession?.setMetadata(
                MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, title)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                        if (largeIcon != null && !largeIcon.isRecycled) largeIcon
                        else BitmapFactory.decodeResource(PlayerService.instance?.resources, R.drawable.art1))
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, artist)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
                    .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, Options.playlistPosition.toLong())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, PlayerService.instance?.getDurationMs() ?: 0L)
                    .build())
            // Reactivates the session if something deactivated it, so controllers keep seeing it
            // after each rebuild.
            if (PlayerService.instance?.mediaSession?.isActive == false) {
                PlayerService.instance?.mediaSession?.isActive = true
            }
        }
        // Two presentations: a MediaStyle notification bound to the session token, or custom
        // RemoteViews layouts.
        if (Analytics.isMediaStyleEnabled()) {
            val mediaStyle = MediaStyle()
            mediaStyle.setMediaSession(PlayerService.instance?.mediaSession?.sessionToken)

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                // Indices refer to the actions added above. With a web view they are favorite 0,
                // previous 1, play/pause 2, next 3 and close 4, so the compact view shows
                // previous, play/pause and next. Without a web view they shift to previous, next
                // and close. On API 33 and later no actions were added, so this call is skipped.
                mediaStyle.setShowActionsInCompactView(1, 2, 3)
            }
            builder.setStyle(mediaStyle)
            builder.setLargeIcon(largeIcon)
        } else {
            // Both layouts get the same buttons and text. The cover and the description background
            // come from coverBitmap and backgroundColor, or from art1 and the fixed fallback color
            // when no cover is set.
            val viewBig = RemoteViews(PlayerService.instance?.packageName, R.layout.notification_big)
            val viewSmall = RemoteViews(PlayerService.instance?.packageName, R.layout.notification)
            viewSmall.setOnClickPendingIntent(R.id.notification_previous, previousIntent)
            viewSmall.setOnClickPendingIntent(R.id.notification_playpause, pauseIntent)
            viewSmall.setOnClickPendingIntent(R.id.notification_next, nextIntent)
            viewSmall.setOnClickPendingIntent(R.id.notification_add_remove_favorite, removeFavoriteIntent)
            viewSmall.setOnClickPendingIntent(R.id.notification_close, closeIntent)
            viewSmall.setTextViewText(R.id.notification_artist, artist)
            viewSmall.setTextViewText(R.id.notification_title, title)

            viewBig.setOnClickPendingIntent(R.id.notification_previous, previousIntent)
            viewBig.setOnClickPendingIntent(R.id.notification_playpause, pauseIntent)
            viewBig.setOnClickPendingIntent(R.id.notification_next, nextIntent)
            viewBig.setOnClickPendingIntent(R.id.notification_close, closeIntent)
            viewBig.setOnClickPendingIntent(R.id.notification_add_remove_favorite, removeFavoriteIntent)
            viewBig.setTextViewText(R.id.notification_artist, artist)
            viewBig.setTextViewText(R.id.notification_title, title)

            builder.setColor(service.resources.getColor(R.color.primary))
            builder.setCustomContentView(viewSmall)
            builder.setCustomBigContentView(viewBig)

            val bitmap = coverBitmap
            if (bitmap != null) {
                viewBig.setImageViewBitmap(R.id.notification_cover, bitmap)
                viewBig.setImageViewResource(R.id.notification_cover_logo, R.drawable.ic_launcher)
                // setInt calls setBackgroundColor on the container by name, so that view in each
                // layout must support this method.
                viewBig.setInt(R.id.notification_description_container, "setBackgroundColor", backgroundColor)
                viewSmall.setImageViewBitmap(R.id.notification_cover, bitmap)
                viewSmall.setImageViewResource(R.id.notification_cover_logo, R.drawable.ic_launcher)
                viewSmall.setInt(R.id.notification_description_container, "setBackgroundColor", backgroundColor)
            } else {
                viewBig.setImageViewResource(R.id.notification_cover, R.drawable.art1)
                viewBig.setImageViewResource(R.id.notification_cover_logo, R.drawable.ic_launcher)

                viewBig.setInt(R.id.notification_description_container, "setBackgroundColor", -0x9e9e9f)

                viewSmall.setImageViewResource(R.id.notification_cover, R.drawable.art1)
                viewSmall.setImageViewResource(R.id.notification_cover_logo, R.drawable.ic_launcher)

                viewSmall.setInt(R.id.notification_description_container, "setBackgroundColor", -0x9e9e9f)
            }
            // Uses the same rule as the play/pause action above: the pause icon only when both
            // flags are true.
            if (PlayerService.instance?.stopped == true && PlayerService.instance?.isPlaybackActive() == true) {
                viewSmall.setImageViewResource(R.id.notification_playpause, R.drawable.ic_pause_24)
                viewBig.setImageViewResource(R.id.notification_playpause, R.drawable.ic_pause_24)
            } else {
                viewSmall.setImageViewResource(R.id.notification_playpause, R.drawable.ic_play_24)
                viewBig.setImageViewResource(R.id.notification_playpause, R.drawable.ic_play_24)
            }
            // A null track shows the outline icon.
            if (track != null && track.isFavorite) {
                viewSmall.setImageViewResource(R.id.notification_add_remove_favorite, R.drawable.ic_favorite_24)
                viewBig.setImageViewResource(R.id.notification_add_remove_favorite, R.drawable.ic_favorite_24)
            } else {
                viewSmall.setImageViewResource(R.id.notification_add_remove_favorite, R.drawable.ic_favorite_border_24)
                viewBig.setImageViewResource(R.id.notification_add_remove_favorite, R.drawable.ic_favorite_border_24)
            }
        }
        // Stored in the shared companion field so showNotification, and any other reader, gets the
        // latest build.
        lastNotification = builder.build()
        if (lastNotification != null) {
            val notification2 = lastNotification!!
            // DEFAULT_LIGHTS is ORed in after building, which keeps any defaults the builder
            // already set.
            notification2.defaults = notification2.defaults or Notification.DEFAULT_LIGHTS
        }
    }

    /**
     * Stores the artwork, rebuilds, and posts under the fixed id 11, so each call replaces the
     * previous notification instead of adding another. Any exception from posting is caught and
     * not rethrown.
     */
    fun showNotification(context: Context, artwork: Bitmap?) {
        coverBitmap = artwork
        buildNotification(context)
        try {
            Objects.toString(lastNotification)
            lastNotification?.let { NotificationManagerCompat.from(service).notify(11, it) }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Clears lastTitle so the track title shows again, then loads coverArt. Artwork that
     * MediaTextUtils reports as missing goes straight to loadCover with null, which uses art1.
     * Otherwise the Glide request is posted to the main handler, because Glide's into must be
     * called on the main thread, and its result goes to the shared ArtworkTarget.
     */
    fun updateCover(context: Context, coverArt: String) {
        lastTitle = ""
        if (MediaTextUtils.isMissingArtwork(coverArt)) {
            loadCover(context, null)
            return
        }
        if (coverLoader == null) {
            coverLoader = ArtworkTarget(this, context)
        }
        mainHandler.post { coverLoader?.let { Glide.with(service).asBitmap().load(coverArt).into(it) } }
    }

    /**
     * Dispatches a notification tap by its action. Close saves options and ends the process. The
     * favorite actions rebuild the notification. Next and previous go through prepareControl. Play
     * and pause both fall through to the checks after the when and end in handlePlayPause(false),
     * so the same toggle runs whichever of the two was sent. Null or unknown actions do nothing.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action != null) {
            when (action) {
                ACTION_CLOSE -> {
                    // Options are saved first because exitProcess(0) ends the process immediately,
                    // and no later code here runs.
                    OptionsPersister.saveProperties(AppContext.applicationContext)
                    exitProcess(0)
                }
                ACTION_PAUSE, ACTION_PLAY -> {
                    // Both toggle playback below.
                }
                ACTION_ADD_FAVORITE, ACTION_REMOVE_FAVORITE -> {
                    PlayerService.instance?.refreshNotificationState()
                    // lifecycleScope ties the rebuild to the service's lifecycle, so it is
                    // cancelled if the service is destroyed before it runs.
                    service.lifecycleScope.launch(Dispatchers.Main) {
                        showNotification(context, coverBitmap)
                    }
                    // Returning here keeps the favorite actions from reaching togglePlayback at
                    // the end of onReceive. The rebuild runs later on the main thread, where the
                    // cover callbacks also run.
                    return
                }
                ACTION_NEXT -> {
                    // prepareControl returns false for an empty playlist after showing the hint,
                    // so the skip is not attempted.
                    if (prepareControl(context)) {
                        PlayerService.instance?.playNext(true)
                    }
                    return
                }
                ACTION_PREVIOUS -> {
                    if (prepareControl(context)) {
                        PlayerService.instance?.playPrevious()
                    }
                    return
                }
                else -> return
            }
            // This is the same empty-playlist check that prepareControl uses: with no tracks, the
            // hint and the app are shown instead of toggling.
            if (stopIfUnavailable()) {
                return
            }
            // For non-video playback, the floating player is brought on top on pre-O devices
            // behind a keyguard. Its size and overlay are then restored before the toggle.
            if (PlayerService.instance != null && !PlayerService.isCurrentVideo()) {
                val keyguard = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
                if (keyguard?.inKeyguardRestrictedInputMode() == true && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    PlayerService.instance?.ensureFloatingOnTop()
                }
                PlayerService.instance?.refreshFloatingSize()
                PlayerService.instance?.restoreOverlay()
            }
            PlayerService.instance?.handlePlayPause(false)
        }
    }

    companion object {
        /**
         * Each action name must appear both in the init filter and in the when of onReceive.
         */
        private const val ACTION_PAUSE = "com.atp.pause"
        private const val ACTION_PLAY = "com.atp.play"
        private const val ACTION_PREVIOUS = "com.atp.prev"
        private const val ACTION_NEXT = "com.atp.next"
        private const val ACTION_ADD_FAVORITE = "com.atp.add.favorite"
        private const val ACTION_REMOVE_FAVORITE = "com.atp.remove.favorite"
        private const val ACTION_CLOSE = "com.atp.close"
        private const val CHANNEL_ID = "playback_notification"
        private const val CUSTOM_ACTION_FAVORITE = "CUSTOM_ACTION_FAVORITE"
        private const val CUSTOM_ACTION_EXIT = "CUSTOM_ACTION_EXIT"

        /**
         * Shared by all instances. It holds the most recent build, written by buildNotification
         * and posted by showNotification, and is null until the first build.
         */
        @JvmField
        var lastNotification: Notification? = null
        /**
         * A main-looper handler, which updateCover uses to start Glide loads on the main thread.
         */
        @JvmField
        val mainHandler = Handler(Looper.getMainLooper())

        @JvmField
        var accentColor = -0xbdbdbe

        /**
         * Shows a hint and opens the app when there is nothing to play; returns true in that case.
         */
        @JvmStatic
        fun stopIfUnavailable(): Boolean {
            // Only an empty playlist counts as unavailable; no service state is checked here.
            if (PlaybackController.playlist.hasNoTracks()) {
                DialogHelper.postToastRes(PlayerService.instance, R.string.choose_song, Toast.LENGTH_LONG)
                PlayerService.instance?.openAppActivity(false)
                return true
            }
            return false
        }

        /**
         * Prepares the player for a skip action; returns false when there is nothing to play.
         */
        @JvmStatic
        fun prepareControl(context: Context?): Boolean {
            // Differs from the play/pause path in onReceive. On API 26 and later behind a
            // keyguard, it also wakes the main activity and shows it over the lock screen, when
            // that activity exists. It does not call refreshFloatingSize.
            if (stopIfUnavailable()) {
                return false
            }
            if (PlayerService.instance != null && !PlayerService.isCurrentVideo()) {
                val keyguard = context?.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
                if (keyguard?.inKeyguardRestrictedInputMode() == true && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    PlayerService.instance?.ensureFloatingOnTop()
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val keyguard2 = context?.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
                    if (keyguard2?.inKeyguardRestrictedInputMode() == true && BaseApplication.mainActivity != null) {
                        // The activity is read again inside the posted runnable because it may be
                        // gone by the time the runnable runs.
                        BaseApplication.mainHandler.post { BaseApplication.mainActivity?.let { PlaybackDismissal.wakeAndShowOverLock(it) } }
                    }
                }
                PlayerService.instance?.restoreOverlay()
            }
            // Returns true even without a service, in which case the caller's null-safe call on
            // PlayerService.instance does nothing.
            return true
        }
    }
}
