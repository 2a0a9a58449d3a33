/*
 * Fires a scrobble broadcast for a play state on a new thread, off the caller's thread.
 */
package app.player;

import com.at.player.PlayerService;

import app.media3.TimeUtils;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class ScrobbleLauncher {
    public static final Lazy lazyValue = LazyKt.lazy(ProviderFactory.Companion.getQueueProvider());

    public static void sendScrobble(int playState) {
        kotlin.Lazy timeFormat = TimeUtils.timeFormat;
        PlayerService playerService = PlayerService.instance;
        // With no running service the duration is 0 ms; the value is converted to seconds before
        // the task receives it.
        long duration = playerService != null ? playerService.getDurationMs() : 0L;
        new Thread(new ScrobbleBroadcastTask(playState,
                TimeUtils.toSeconds(duration))).start();
    }
}
