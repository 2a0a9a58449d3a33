/*
 * Drag-to-act touch handling for a handle on an OverlayPanel. A press resets the zone flags. Each
 * move places the handle under the finger and works out which of three horizontal zones the raw x
 * falls in, highlighting the unlock panel and caption when a zone is entered. Release runs the
 * action of the last zone: exit the panel, toggle playback, or play the next item. The handle then
 * returns to a left margin of 20.
 */
package player.ui

import android.content.Context
import android.graphics.Color
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.alerts.DialogHelper
import app.audio.util.DeviceHelper
import app.core.AppContext
import app.player.PlaybackNotificationReceiver
import atradio.app.R
import com.at.BaseApplication
import com.at.components.options.Options
import com.at.player.PlayerService

internal class SlideTouchListener(
    private val handle: ImageView,
    private val owner: OverlayPanel,
    private val caption: TextView?
) : View.OnTouchListener {
    /**
     * These flags reflect the last ACTION_MOVE and are read on ACTION_UP. Their ranges don't
     * overlap, so at most one is true.
     */
    private var exitZone = false
    private var nextZone = false
    private var playZone = false

    override fun onTouch(
        v: View,
        event: MotionEvent
    ): Boolean {
        // Nullable cast: null params are tolerated below, but params of any other LayoutParams
        // type throw ClassCastException.
        val params = handle.layoutParams as RelativeLayout.LayoutParams?
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                owner.startUnlock()
                caption?.visibility = View.INVISIBLE
                // With the flags cleared, a tap with no movement releases with no zone and runs no
                // action.
                exitZone = false
                nextZone = false
                playZone = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Zones measured from the left: exit beyond 60% of the width, next 40-60%, play/pause 20-40%
                val width = owner.windowManager?.defaultDisplay?.width ?: 0
                // Raw screen x, so the zones follow the display; with no window manager the width
                // is 0 and any positive x counts as exit.
                val currentLeft = event.rawX.toInt()

                // The old value is kept so the timer stop, caption and color run only on entering
                // a zone, not on every move inside it.
                val wasExitZone = exitZone
                // Example, width 1080: exit is above 648, next is 433..648 (against 432.0), and
                // play is 217..432 (against 216.0); x 500 is next.
                val exitBoundary = (width.toDouble() - width * 0.4)
                exitZone = currentLeft.toDouble() > exitBoundary
                if (exitZone && wasExitZone != exitZone) {
                    owner.stopTimers()
                    owner.exitCaption?.visibility = View.VISIBLE
                    val panel = owner.unlockPanel
                    if (panel != null) {
                        val service = PlayerService.instance
                        panel.setBackgroundColor(service?.resources?.getColor(R.color.unlock_background_active) ?: Color.GRAY)
                    }
                }

                val wasNextZone = nextZone
                val nextBoundary = width.toDouble() - (width * 0.6)
                nextZone = currentLeft > nextBoundary && currentLeft <= exitBoundary
                if (nextZone && wasNextZone != nextZone) {
                    owner.stopTimers()
                    owner.playerCaption?.visibility = View.VISIBLE
                    owner.playerCaption?.text = owner.context?.getText(R.string.next) ?: ""
                    DeviceHelper.vibrateBriefly(AppContext.instance)
                    val panel = owner.unlockPanel
                    if (panel != null) {
                        val service = PlayerService.instance
                        panel.setBackgroundColor(service?.resources?.getColor(R.color.unlock_background_next) ?: Color.GRAY)
                    }
                }

                val wasPlayZone = playZone
                val playBoundary = width.toDouble() - (width * 0.8)
                playZone = currentLeft > playBoundary && currentLeft <= nextBoundary
                if (playZone && wasPlayZone != playZone) {
                    owner.stopTimers()
                    owner.playerCaption?.visibility = View.VISIBLE
                    owner.playerCaption?.text = if (PlayerService.instance?.stopped == true)
                        owner.context?.getText(R.string.pause) ?: ""
                    else
                        owner.context?.getText(R.string.play) ?: ""
                    DeviceHelper.vibrateBriefly(AppContext.instance)
                    val panel = owner.unlockPanel
                    if (panel != null)
                        panel.setBackgroundColor(PlayerService.instance?.resources?.getColor(R.color.unlock_background_play_pause) ?: Color.GRAY)
                }

                // Outside every zone, for example x at most 216 with width 1080, the panel returns
                // to the accent color.
                if (!playZone && !nextZone && !exitZone) {
                    owner.stopTimers()
                    owner.unlockPanel?.setBackgroundColor(PlaybackNotificationReceiver.accentColor)
                }

                // The handle follows only while it fits: with width 1080 and a handle of 120, the
                // margin stops updating from x 960 on.
                if (currentLeft < width - handle.width) {
                    params?.leftMargin = currentLeft
                    handle.layoutParams = params
                }
            }
            MotionEvent.ACTION_UP -> {
                owner.stopTimers()

                owner.unlockPanel?.setBackgroundColor(PlaybackNotificationReceiver.accentColor)

                when {
                    exitZone -> owner.exitPanel()
                    playZone -> run {
                        // The Wi-Fi gate applies only when the service reports not stopped and the
                        // wifi-only option is on; otherwise playback toggles directly.
                        if (PlayerService.instance?.stopped == false && Options.wifiOnly) {
                            val systemService = owner.context?.getSystemService(Context.WIFI_SERVICE)
                            val wifiManager = systemService as WifiManager?
                            val connectionInfo: WifiInfo? =
                                if (wifiManager != null && wifiManager.isWifiEnabled) wifiManager.connectionInfo else null

                            // Null info covers a missing or disabled WifiManager; networkId -1
                            // means no network is currently connected.
                            if (connectionInfo == null || connectionInfo.networkId == -1) {
                                owner.unlockPanel?.visibility = View.INVISIBLE
                                DialogHelper.postToastRes(owner.context, R.string.disable_wifi_only_prompt, 1)
                                // The panel stays hidden for 3600 ms, then PanelRunnable mode 2
                                // makes it visible again; return@run skips togglePlayback.
                                BaseApplication.mainHandler.postDelayed(PanelRunnable(owner, 2), 1200.toLong() * 3)
                                return@run
                            }
                        }
                        PlayerService.instance?.togglePlayback()
                    }
                    nextZone -> {
                        val service = PlayerService.instance
                        if (service != null) {
                            // playNext runs while holding the service's monitor, so it is
                            // serialized with other code that synchronizes on the same instance.
                            synchronized(service) {
                                service.playNext(true)
                            }
                        }
                    }
                }
                // The handle returns to margin 20 after every release, whether an action ran or
                // not.
                params?.leftMargin = 20
                handle.layoutParams = params
                caption?.visibility = View.VISIBLE
            }
        }
        // Consuming every event keeps MOVE and UP coming to this listener after DOWN.
        return true
    }
}
