/*
 * StationCollector that, for each emitted playlist, runs a CacheLoader with the stored activity,
 * title and query on the IO dispatcher and suspends until it completes.
 */
package app.search;

import com.at.MainActivity;

import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import app.feed2.CacheLoader;
import app.playlist.Playlist;
import app.playlist.StationCollector;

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
        Object result = BuildersKt.withContext(Dispatchers.getIO(), new CacheLoader(mainActivity, station,
                title, query), continuation);
        // Follows the suspend-function convention. If withContext suspended, the
        // COROUTINE_SUSPENDED marker is returned so the caller resumes later through the
        // continuation; otherwise the finished result is dropped and Unit is returned. For
        // example, a completed load gives Unit, and a pending one gives the marker.
        Object coroutineSuspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        Unit unit = Unit.INSTANCE;
        if (result != coroutineSuspended) {
            result = unit;
        }
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return unit;
    }
}
