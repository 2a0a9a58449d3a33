/*
 * Drives the player service from outside: it rearranges the overlay controls, loads tracks into
 * the web player by JavaScript, stores the playlist position, and starts or binds the service.
 * Most calls return quietly when PlayerService.instance is null. The shared connection calls
 * startForegroundPlayback once bound, so a successful bind leads to the foreground start and to
 * setting or resetting the BaseApplication playback flags.
 */
package app.player

import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import app.actions2.PlaybackController
import app.alerts.ActivityToastRunnable
import app.core.AppContext
import app.media3.TimeUtils
import app.media3.dpToPx
import app.media3.getDisplaySize
import app.web.getWebView
import com.at.BaseApplication
import com.at.LifeCycleManager
import com.at.components.options.Options
import com.at.player.PlayerService
import java.util.Locale

object PlayerControls {

    private val serviceConnection = PlayerServiceConnection()

    /**
     * Suspended mode posts a delayed toast runnable and moves the seek bar and duration text
     * further from the right edge, while the other mode hides the controls and uses narrower
     * margins: 200dp versus 100dp on the seek bar and 150dp versus 50dp on the duration text.
     */
    fun applyOverlayLayout(isSuspended: Boolean) {
        val service = PlayerService.instance ?: return
        PlayerService.suspended = isSuspended
        if (isSuspended) {
            val y = getDisplaySize(service, true).y
            val x = getDisplaySize(service, true).x
            // The runnable receives the display height before the width and runs after 100 ms.
            PlayerService.mainHandler.postDelayed(ActivityToastRunnable(service, y, x, 1), 100)
            PlayerService.playerView?.setOnTouchListener(service.viewTouchListener)
            PlayerService.playerView?.textViewPosition = service.positionText
            PlayerService.playerView?.textViewDuration = service.durationText
            val seekBarLayoutParams =
                service.seekBar?.layoutParams as RelativeLayout.LayoutParams?
            seekBarLayoutParams?.setMargins(
                dpToPx(service, 60),
                0,
                dpToPx(service, 200),
                dpToPx(service, 10)
            )
            service.seekBar?.layoutParams = seekBarLayoutParams
            val durationTextViewLayoutParams =
                (service.durationText?.layoutParams as RelativeLayout.LayoutParams?)
            durationTextViewLayoutParams?.setMargins(0, 0, dpToPx(service, 150), dpToPx(service, 13))
            service.durationText?.layoutParams = durationTextViewLayoutParams
        } else {
            service.hideControls()
            val seekBarLayoutParams =
                service.seekBar?.layoutParams as RelativeLayout.LayoutParams?
            seekBarLayoutParams?.setMargins(
                dpToPx(service, 60),
                0,
                dpToPx(service, 100),
                dpToPx(service, 10)
            )
            service.seekBar?.layoutParams = seekBarLayoutParams
            val durationTextViewLayoutParams =
                (service.durationText?.layoutParams as RelativeLayout.LayoutParams?)
            durationTextViewLayoutParams?.setMargins(0, 0, dpToPx(service, 50), dpToPx(service, 13))
            service.durationText?.layoutParams = durationTextViewLayoutParams
        }
    }

    fun loadVideoById(ytTrackId: String) {
        PlayerService.instance ?: return
        val webPlayer = PlayerService.playerView ?: return
        // Nothing loads while seeking is suppressed or the web player disallows network use; the
        // JavaScript call starts the given id at zero seconds.
        if (!PlaybackController.isSeekSuppressed && webPlayer.isNetworkAllowed()) {
            webPlayer.loadUrl(
                String.format(
                    Locale.US,
                    "javascript:loadVideoByIdPlayer2(\"%s\", %d);",
                    ytTrackId,
                    TimeUtils.toSeconds(0L)
                )
            )
        }
    }

    fun setPlaylistPosition(playlistPosition: Int) {
        // The position is stored only when the app context exists; otherwise the call does
        // nothing.
        if (AppContext.context != null) {
            Options.playlistPosition = playlistPosition
        }
    }

    fun startForegroundPlayback() {
        // The intent targets the service with the foreground action and can only be built while a
        // service instance exists.
        val intent =
            PlayerService.instance?.run {
                val intent1 = Intent()
                intent1.setClass(this, PlayerService::class.java)
                intent1.action = "com.atpc.foreground"
                intent1
            } ?: return

        val serviceContext = PlayerService.instance ?: return
        // On Android 12 and later, nothing is started while LifeCycleManager reports the app as
        // active.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && LifeCycleManager.isActive) {
            return
        }
        val appContext = serviceContext.applicationContext
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            ContextCompat.startForegroundService(appContext, intent)
        } else {
            appContext.startService(intent)
        }

        // The first call marks the app ready and sets webViewReady if the web view already reports
        // ready; later calls clear the loading, started, web view ready and pending play or resume
        // flags instead.
        if (!BaseApplication.isReady) {
            BaseApplication.isReady = true
            // 1 when the web player is ready, 0 when not, -1 without a running service
            val readyVal = PlayerService.instance?.let {
                if (it.applicationContext.getWebView()?.ready == true) 1L else 0L
            } ?: -1L
            if (readyVal > 0L) {
                BaseApplication.webViewReady = true
            }
        } else {
            BaseApplication.isLoading = false
            PlaybackController.started = false
            BaseApplication.webViewReady = false
            BaseApplication.pendingPlay = false
            BaseApplication.pendingResume = false
        }
        BaseApplication.sharedState.runOnMainHandler()
    }

    @Synchronized
    fun bindPlayerService(context: Context) {
        // Binding goes ahead only when no service instance exists or the recorded start time is -1
        // or 0; a running service with any other start time returns early.
        when {
            PlayerService.instance == null -> Unit
            AppContext.serviceStartTime == -1L || AppContext.serviceStartTime == 0L -> Unit
            else -> return
        }
        val intent = Intent()
        intent.setClass(context, PlayerService::class.java)
        context.bindService(
            intent,
            serviceConnection,
            (Context.BIND_AUTO_CREATE + Context.BIND_WAIVE_PRIORITY + Context.BIND_IMPORTANT)
        )
    }
}
