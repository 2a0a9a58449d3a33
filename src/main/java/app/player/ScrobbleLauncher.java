package app.player;

import com.at.player.PlayerService;

import kotlin.LazyKt;
import app.media3.TimeUtils;

public final class ScrobbleLauncher {
    public static final kotlin.Lazy lazyValue = LazyKt.lazy(LoadTracksBlock.INSTANCE);

    /**
     * The duration is 0 when no service is running. The broadcast is built and sent on a new
     * thread, not on the caller's.
     */
    public static void sendScrobble(int playState) {
        dg.i_2 timeFormat = TimeUtils.timeFormat;
        PlayerService playerService = PlayerService.instance;
        long duration = playerService != null ? playerService.getDurationMs() : 0L;
        new Thread(new ScrobbleBroadcastTask(playState,
                TimeUtils.toSeconds(duration))).start();
    }
}
