package core

import android.os.Build

/**
 * Player state shared across the process.
 */
object AppState {

    /**
     * Set when the user pauses and the lock-screen flags are dropped, cleared on resume; while
     * set, the pocket screen is not offered.
     */
    @JvmField
    var keyguardFlagsCleared: Boolean = false

    /** From API 29 a foreground service is started with its type (media playback). */
    @JvmStatic
    fun useTypedForeground(): Boolean = Build.VERSION.SDK_INT >= 29
}
