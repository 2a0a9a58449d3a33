/*
 * Delays the caller at most once per menu, and only when `PurchaseVerifier.canVerify()` is false.
 */
package app.actions2

import purchase.billing.PurchaseVerifier
import kotlinx.coroutines.delay
import app.search.ItemViewHolder

class DelayedPlayerStateCoroutine(private val playerState: ItemViewHolder) {
    suspend fun run() {
        val bottomItemHolder = playerState
        val startIndex = bottomItemHolder.menu.scrolledToEnd
        bottomItemHolder.toString()
        if (!PurchaseVerifier.canVerify()) {
            val menu = bottomItemHolder.menu
            // The flag is set before the delay, so later runs for the same menu skip the wait even
            // while this one is still suspended.
            if (!menu.scrolledToEnd) {
                menu.scrolledToEnd = true
                // The wait is 1 ms with `BuildFlags.enabled` on and 1000 ms otherwise.
                val frameCount = if (BuildFlags.enabled) CAPTURE_INTERVAL_MS else PLAYER_STATES_UPDATE_INTERVAL
                delay(frameCount)
            }
        }
    }

    private companion object {
        private const val CAPTURE_INTERVAL_MS = 1L
        private const val PLAYER_STATES_UPDATE_INTERVAL = 1000L
    }
}
