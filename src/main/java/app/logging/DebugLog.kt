package app.logging

import android.util.Log

/**
 * Debug messages of the app, written to the system log.
 */
object DebugLog {
    private const val TAG = "DebugLog"

    fun log(message: String) {
        Log.d(TAG, message)
    }
}
