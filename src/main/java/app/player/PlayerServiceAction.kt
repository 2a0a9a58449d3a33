/*
 * Runs service action 0 and returns Unit; any other value returns a new PlayerTask2 for action 26
 * without running it.
 */
package app.player

import app.core.AppContext
import com.at.components.options.Options
import com.at.player.PlayerService

class PlayerServiceAction(val service: PlayerService, val action: Int) : () -> Any {
    override fun invoke(): Any {
        when (action) {
            0 -> {
                PlayerService.wakeLock?.acquire(30000L)
                // The wake lock is held for at most 30 seconds; the next track plays only when
                // there is no player manager or the effect session state is non-zero.
                if (PlayerService.playerManager == null || AudioPlayer.effectSessionState != 0) {
                    if (PlayerService.playerManager != null) {
                        AudioPlayer.effectSessionState = 3
                    }
                    service.playNext(false)
                    AppContext.instance
                    if (Options.scrobbling) {
                        ScrobbleLauncher.sendScrobble(3)
                    }
                }
                return Unit
            }
        }
        return PlayerTask2(service, 26)
    }
}
