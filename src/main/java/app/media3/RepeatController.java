/*
 * Ends an A-B repeat: clears its timing state, drops pending handler work, and shows a toast only
 * if a repeat was running.
 */
package app.media3;

import android.os.Handler;

import atradio.app.R;

import app.core.AppContext;

import app.alerts.DialogHelper;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class RepeatController
{
    public static final Lazy instanceLazy = LazyKt.lazy( ItemFactory.Companion.getBoxedLongHolder() );
    public long startTime;
    public Handler handler;

    public final void stopRepeat()
    {
        // Sampled before the reset, so a second call finds -1 and shows no toast.
        final boolean repeating = repeatingSince != -1L;
        repeatingSince = -1L;
        startTime = -1L;
        final Handler handler = this.handler;
        if( handler != null ) {
            handler.removeCallbacksAndMessages( null );
        }
        this.handler = null;
        if( repeating ) {
            DialogHelper.postToastRes( AppContext.context, R.string.a_b_repeat_stopped, 1 );
        }
    }

    /**
     * Static, so shared by every instance; -1 means no repeat is running.
     */
    public static long repeatingSince = -1L;
}
