/*
 * Runnable that tells the running player service to play the given track index from the beginning.
 */
package app.player;

import com.at.player.PlayerService;

public final class PlayerSeekTask implements Runnable {
    public final int trackIndex;
    public final long seekPosition;

    public PlayerSeekTask(int trackIndex) {
        this.seekPosition = 0L;
        this.trackIndex = trackIndex;
    }

    @Override
    public final void run() {
        PlayerService playerService = PlayerService.instance;
        if (playerService != null) {
            // Does nothing when no service instance exists; seekPosition is always 0, so playback
            // starts at the track's start.
            playerService.play(seekPosition, trackIndex, true);
        }
    }
}
