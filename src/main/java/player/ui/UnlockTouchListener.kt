/*
 * Drag-to-act gesture for a handle inside MainActivity. Zone flags live in ResultUtils rather than
 * in the listener, and views are looked up by id when a zone is entered. On release, the exit zone
 * runs ResultUtils.runExitAction. The play zone toggles playback, subject to a wifi-only check,
 * and refreshes the play button. The next zone calls activity.pausePlayback. Every release ends
 * with the handle back at margin 20 and the caption visible.
 */
package player.ui

import android.content.Context
import android.graphics.Color
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import app.alerts.DialogHelper
import app.audio.util.DeviceHelper
import app.core.AppContext
import app.media3.MediaUtils
import app.media3.setMaxBrightness
import app.util.ResultUtils
import app.actions2.MainActivityTask
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import com.at.components.options.Options
import com.at.player.PlayerService

class UnlockTouchListener(
    private val handle: View,
    private val activity: MainActivity,
    private val caption: TextView,
    private val windowManager: WindowManager?
) : View.OnTouchListener {
    override fun onTouch(
        view: View,
        event: MotionEvent
    ): Boolean {
        // This runs for every event, including each ACTION_MOVE, so any click listener on the view
        // fires repeatedly during a drag.
        view.performClick()

        val context = BaseApplication.mainActivity
        // Without a live main activity the event is consumed and nothing changes, not even the
        // handle position.
        if (!MediaUtils.isContextAlive(context)) {
            return true
        }

        val params = handle.layoutParams as RelativeLayout.LayoutParams?
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Pending pocket-mode callbacks are dropped and brightness is maxed; nulling the
                // handler makes later presses skip this step.
                val handler = ResultUtils.pocketModeHandler
                if (handler != null) {
                    ResultUtils.clearCallbacks(handler)
                    val mainActivity = BaseApplication.mainActivity
                    if (mainActivity != null)
                        mainActivity.setMaxBrightness()
                }
                ResultUtils.pocketModeHandler = null
                caption.visibility = View.INVISIBLE
                // The flags live in ResultUtils, so they are shared with any other code that reads
                // them and persist until the next press.
                ResultUtils.exitActive = false
                ResultUtils.nextActive = false
                ResultUtils.playActive = false
            }

            MotionEvent.ACTION_MOVE -> {
                // Zones measured from the left: exit beyond 60% of the width, next 40-60%, play/pause 20-40%
                val width = windowManager?.defaultDisplay?.width ?: 0
                // Raw screen x against the display width; with no window manager every boundary is
                // 0 and any positive x counts as exit.
                val currentLeft = event.rawX.toInt()
                // The old value is captured before the write, so entry effects run once per entry.
                // Example, width 1080: exit is above 648, next is 433..648, and play is 217..432.
                val exitZoneActive = ResultUtils.exitActive
                ResultUtils.exitActive =
                    currentLeft > width - (width * 0.4)
                val res = PlayerService.instance?.resources
                if (ResultUtils.exitActive) {
                    if (!exitZoneActive) {
                        // resetZones runs on entering any zone, before that zone's own caption and
                        // color are set; with no service resources the color falls back to gray.
                        ResultUtils.resetZones()
                        activity.findViewById<View>(R.id.exitCaption)?.visibility =
                            View.VISIBLE
                        activity.findViewById<View>(R.id.unlock_panel)
                            ?.setBackgroundColor(
                                res?.getColor(R.color.unlock_background_active)
                                    ?: Color.GRAY
                            )
                    }
                }

                val nextZoneActive = ResultUtils.nextActive
                ResultUtils.nextActive =
                    currentLeft > width - (width * 0.6) && currentLeft <= width - (width * 0.4)
                if (ResultUtils.nextActive) {
                    if (!nextZoneActive) {
                        ResultUtils.resetZones()
                        val playerCaption =
                            activity.findViewById<TextView>(R.id.playerCaption)
                        if (playerCaption != null) {
                            playerCaption.visibility = View.VISIBLE
                            playerCaption.text = context?.getText(R.string.next)
                        }
                        DeviceHelper.vibrateBriefly(AppContext.instance)
                        activity.findViewById<View>(R.id.unlock_panel)
                            ?.setBackgroundColor(
                                res?.getColor(R.color.unlock_background_next)
                                    ?: Color.GRAY
                            )
                    }
                }

                val playZoneActive = ResultUtils.playActive
                ResultUtils.playActive =
                    currentLeft > width - (width * 0.8) && currentLeft <= width - (width * 0.6)
                if (ResultUtils.playActive) {
                    if (!playZoneActive) {
                        ResultUtils.resetZones()
                        val playerCaption =
                            activity.findViewById<TextView>(R.id.playerCaption)
                        if (playerCaption != null) {
                            playerCaption.visibility = View.VISIBLE
                            // The caption follows PlayerService.stopped; a null service gives the
                            // play string.
                            playerCaption.text =
                                if (PlayerService.instance?.stopped == true)
                                    context?.getText(R.string.pause)
                                else
                                    context?.getText(R.string.play)
                        }
                        DeviceHelper.vibrateBriefly(AppContext.instance)
                        activity.findViewById<View>(R.id.unlock_panel)
                            ?.setBackgroundColor(
                                res?.getColor(R.color.unlock_background_play_pause)
                                    ?: Color.GRAY
                            )
                    }
                }

                // No zone, for example x at most 216 with width 1080: the zones are reset and the
                // highlight is hidden.
                if (!ResultUtils.playActive && !ResultUtils.nextActive && !ResultUtils.exitActive) {
                    ResultUtils.resetZones()
                    ResultUtils.hideHighlight()
                }

                // The handle follows the finger only while x < width - handle width; params are
                // reassigned so the new margin is applied.
                if (currentLeft < width - handle.width) {
                    params?.leftMargin = currentLeft
                    handle.layoutParams = params
                }
            }

            MotionEvent.ACTION_UP -> {
                // Cleanup runs before the action is chosen from the ResultUtils flags.
                ResultUtils.resetZones()
                ResultUtils.hideHighlight()
                if (ResultUtils.exitActive) {
                    ResultUtils.runExitAction()
                } else if (ResultUtils.playActive) {
                    // The Wi-Fi gate applies only when the service reports not stopped and
                    // wifi-only is on; otherwise playback toggles and the button refreshes
                    // directly.
                    if (PlayerService.instance?.stopped == false && Options.wifiOnly) {
                        val systemService = context?.getSystemService(Context.WIFI_SERVICE)
                        val wifiManager = systemService as WifiManager?
                        val connectionInfo: WifiInfo? =
                            if (wifiManager != null && wifiManager.isWifiEnabled) wifiManager.connectionInfo else null

                        // Connected means Wi-Fi is enabled and networkId is not -1; the toggle
                        // then proceeds as in the ungated path.
                        if (connectionInfo != null && connectionInfo.networkId != -1) {
                            ResultUtils.togglePlayback()
                            activity.updatePlayButton()
                        } else {
                            // Not connected: the unlock panel is hidden, a toast is shown, and a
                            // MainActivityTask is posted on the activity's handler after 1200 * 3
                            // = 3600 ms.
                            activity.findViewById<View>(R.id.unlock_panel)?.visibility =
                                View.INVISIBLE
                            DialogHelper.postToastRes(context, R.string.disable_wifi_only_prompt, 1)
                            activity.mainHandler.postDelayed(
                                MainActivityTask(
                                    activity,
                                    15
                                ), 1200.toLong() * 3
                            )
                        }
                    } else {
                        ResultUtils.togglePlayback()
                        activity.updatePlayButton()
                    }
                } else if (ResultUtils.nextActive) {
                    activity.pausePlayback()
                }
                // The handle returns to margin 20 and the caption reappears after every release.
                params?.leftMargin = 20
                handle.layoutParams = params
                caption.visibility = View.VISIBLE
            }
        }
        // Returning true consumes each event, so this listener keeps receiving the rest of the
        // gesture.
        return true
    }
}
