/*
 * Lets a bind to the player service trigger PlayerControls.startForegroundPlayback on connection;
 * disconnection is ignored.
 */
package app.player

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

internal class PlayerServiceConnection : ServiceConnection {

    override fun onServiceConnected(
        className: ComponentName,
        binder: IBinder,
    ) {
        // Start the player service in the foreground.
        PlayerControls.startForegroundPlayback()
    }

    override fun onServiceDisconnected(classname: ComponentName) {
    }
}
