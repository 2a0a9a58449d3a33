/*
 * StationCollector that runs a CacheLoader on the IO dispatcher for each emitted playlist, with
 * the loader's target chosen by mode. Mode 0 turns the query into a genre URL through AppConfig,
 * and any other mode passes the query unchanged. Both modes pass an empty fourth argument, unlike
 * ActivityQueryCollector, which passes both a title and a query.
 */
package app.search;

import com.at.MainActivity;

import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import app.feed2.CacheLoader;
import app.media3.YoutubeConfig;
import app.media3.AppConfig;
import app.playlist.Playlist;
import app.playlist.StationCollector;

public final class ModeQueryCollector implements StationCollector {
    public final int mode;
    public final MainActivity activity;
    public final String query;

    public ModeQueryCollector(MainActivity mainActivity, String query, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.query = query;
    }

    @Override
    public final Object emit(Playlist station, Continuation continuation) {
        Object unit = Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                String url = AppConfig.INSTANCE.getGenreUrl(query);
                Object result = BuildersKt.withContext(Dispatchers.getIO(), new CacheLoader(mainActivity, station,
                        url, ""), continuation);
                // Both branches use the same suspend convention: the suspension marker is passed
                // up, and any finished result becomes Unit.
                if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {result = unit;}
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {return result;}
                return unit;
            default:
                // Any mode other than 0, including negative values, takes this branch.
                MainActivity mainActivity2 = this.activity;
                String query2 = this.query;
                Object result2 = BuildersKt.withContext(Dispatchers.getIO(), new CacheLoader(mainActivity2, station,
                        query2, ""), continuation);
                if (result2 != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {result2 = unit;}
                if (result2 == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {return result2;}
                return unit;
        }
    }
}
