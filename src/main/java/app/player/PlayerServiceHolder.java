/*
 * Immutable wrapper holding a single PlayerService reference, fixed at construction.
 */
package app.player;

import com.at.player.PlayerService;

public final class PlayerServiceHolder {
    public final PlayerService service;

    public PlayerServiceHolder(PlayerService playerService) {
        this.service = playerService;
    }
}
