package app.search;

import com.at.MainActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import app.actions2.Analytics;
import app.feed2.CacheLoader;
import app.playlist.Playlist;
import app.playlist.StationCollector;

/**
 * Collector that loads each emitted station into the cache with this title and query.
 */
public final class ActivityQueryCollector implements StationCollector {
    public final MainActivity activity;
    public final String title;
    public final String query;

    public ActivityQueryCollector(MainActivity mainActivity, String title, String query) {
        this.activity = mainActivity;
        this.title = title;
        this.query = query;
    }

    @Override
    public final Object emit(Playlist station, Continuation continuation) {
        MainActivity mainActivity = this.activity;
        String title = this.title;
        String query = this.query;
        Object result = Analytics.withContext(continuation, wg.r0_2.c, new CacheLoader(mainActivity, station,
                title, query, null));
        Object coroutineSuspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        dg.l_2 unit = dg.l_2.a;
        // Together with the next check, this returns COROUTINE_SUSPENDED unchanged so the caller
        // suspends. Any completed result is replaced with Unit.
        if (result != coroutineSuspended) {
            result = unit;
        }
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return unit;
    }
}
