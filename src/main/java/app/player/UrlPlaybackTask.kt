/*
 * Loads a resolved URL into the player under the owner's lock, reporting rather than rethrowing
 * any exception.
 */
package app.player

import app.actions2.CrashReporter

class UrlPlaybackTask(
    val positionMs: Long,
    val owner: AudioPlayer,
    val url: String,
    val playWhenReady: Boolean
) :
    Runnable {
    override fun run() {
        try {
            // A false flag leaves playWhenReady unchanged instead of clearing it, and an empty URL
            // loads nothing.
            if (playWhenReady) {
                owner.player?.playWhenReady = playWhenReady
            }
            if (url.isNotEmpty()) {
                synchronized(owner) {
                    try {
                        owner
                            .loadMedia(positionMs, url)
                    } catch (ex: IllegalStateException) {
                        CrashReporter.report(ex)
                    } catch (ex: Exception) {
                        CrashReporter.report(ex)
                    }
                }
            }
        } catch (ex: IllegalStateException) {
            CrashReporter.report(ex)
        }
    }
}
