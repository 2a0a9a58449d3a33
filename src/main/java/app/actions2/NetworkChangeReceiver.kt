/*
 * Receives connectivity broadcasts, records whether the device is connected, and then runs
 * handleNetworkState for each registered PlayerServiceHolder. While connected, that method
 * refreshes the play button, then either sets up the player view again or clears its transition
 * flags. It also calls pausePlayback when the holder's service is stopped, WiFi-only is on and no
 * WiFi network is joined. listeners must be assigned before the first broadcast arrives.
 */
package app.actions2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import com.at.BaseApplication
import com.at.components.options.Options
import com.at.player.PlayerService
import app.player.PlayerServiceHolder

/**
 * Updates the player state for the registered listeners when network connectivity changes.
 */
class NetworkChangeReceiver : BroadcastReceiver() {
    /**
     * Holders that are notified on each handled broadcast; reading this before it is assigned
     * throws, because it is lateinit.
     */
    lateinit var listeners: java.util.ArrayList<PlayerServiceHolder>

    /**
     * Stays null until a broadcast decides connectivity. While it is null, or false,
     * handleNetworkState changes nothing.
     */
    var lastConnected: Boolean? = null

    // when set, the next received event is ignored
    var skipNextEvent: Boolean = false

    fun handleNetworkState(wph: PlayerServiceHolder?) {
        if (lastConnected != null && wph != null && PlayerService.playerView != null) {

            // connected
            if (lastConnected as Boolean) {
                if (BaseApplication.mainActivity != null) {
                    BaseApplication.mainHandler.post { BaseApplication.mainActivity?.updatePlayButton() }
                }
                // If the player view is not ready, its web view is set up again and the transition
                // flags stay as they are.
                if (PlayerService.playerView != null && !PlayerService.playerView!!.ready) {
                    PlayerService.playerView?.setupWebView()
                } else {
                    if (PlayerService.playerView != null && PlayerService.playerView!!.transitionInProgress) {
                        PlayerService.playerView?.transitionInProgress = false
                    }
                    if (PlayerService.playerView != null && PlayerService.playerView!!.transitionInProgressPlayer2) {
                        PlayerService.playerView?.transitionInProgressPlayer2 = false
                    }
                    if (wph.service.stopped) {
                        var isSWiFi = false

                        val wifiMgr =
                            wph.service.getSystemService(Context.WIFI_SERVICE) as WifiManager?
                        if (wifiMgr != null && wifiMgr.isWifiEnabled) {
                            val wifiInfo = wifiMgr.connectionInfo
                            if (wifiInfo != null) {
                                val netId = wifiInfo.networkId
                                // A networkId of -1 means no WiFi network is joined, so any other
                                // id counts as WiFi.
                                isSWiFi = (netId != -1)
                            }
                        }

                        // pause playback when WiFi-only is set and no WiFi network is connected
                        if (!isSWiFi && Options.wifiOnly) PlayerService.playerView?.pausePlayback()
                    }
                }
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        if (skipNextEvent) {
            skipNextEvent = false
            return
        }
        // Broadcasts without extras are dropped without touching lastConnected or the listeners.
        if (intent?.extras != null) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val ni = cm?.activeNetworkInfo
            // When there is neither a connected active network nor the no-connectivity extra,
            // lastConnected keeps its old value, but the listeners still run.
            if (ni != null && ni.state == NetworkInfo.State.CONNECTED) {
                lastConnected = true
            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                lastConnected = false
            }
            for (wph in listeners) {
                handleNetworkState(wph)
            }
        }
    }
}
