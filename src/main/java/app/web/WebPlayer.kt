package app.web

import android.content.Context
import app.actions2.CrashReporter
import app.player.WebPlayerView

/**
 * The process-wide web player, made on the first call from this context. Null when the system
 * WebView can't be created (missing or being updated).
 */
fun Context.getWebView(): WebPlayerView? {
    WebPlayerView.current?.let { return it }
    return try {
        WebPlayerView(this).also { WebPlayerView.current = it }
    } catch (e: Exception) {
        CrashReporter.report(e, false)
        null
    }
}
